/*
 * A base adapter for pick lists: each row inflates select_list_item and shows nameOf(item), which
 * the subclass supplies. The filter builds a new list of matching items from the full copy taken
 * at construction and swaps it in as shownItems. getCount, getItem and getItemId all read
 * shownItems, so positions always refer to the currently filtered rows.
 */
package com.tortetia.live.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tortetia.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// A picker list of named items that filters by the typed text (any case) found in the name.
abstract class NameFilterAdapter<T> extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<T> allItems;
    private List<T> shownItems;
    private Filter filter;

    NameFilterAdapter(Context context, List<T> items) {
        this.context = context;
        // The items are copied, so later changes to the caller's list do not reach this adapter.
        // All items are shown until a filter runs.
        this.allItems = new ArrayList<>(items);
        this.shownItems = allItems;
    }

    abstract String nameOf(T item);

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public T getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position within the filtered list, so the same item can get a different id
        // after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_name)).setText(nameOf(getItem(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A single filter is created on first use and reused for every later request.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null or blank constraint becomes the empty string, which every name contains, so
            // clearing the text restores the full list. Matching ignores case: "TEL" matches
            // "Hotel".
            String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
            List<T> found = new ArrayList<>();
            for (T item : allItems) {
                // Filter runs performFiltering on a worker thread. This method reads only
                // allItems, which is never modified after construction.
                if (nameOf(item).toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, so the shown list is swapped and redrawn
            // there.
            shownItems = (List<T>) results.values;
            notifyDataSetChanged();
        }
    }
}
