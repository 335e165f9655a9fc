/*
 * Shows the home-screen menu, pairing the caption in name with the drawable id in img at the same
 * index, and sizes every item to a quarter of the screen width. The item count comes from name
 * alone, so img must be at least as long as name or binding throws IndexOutOfBoundsException.
 */
package com.tortetia.live.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortetia.live.R;

import java.util.ArrayList;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.MyViewHolder> {

    /**
     * Stored as an Activity because onBindViewHolder needs getWindowManager to measure the
     * display.
     */
    public Activity context;
    public ArrayList<String> name;
    public ArrayList<Integer> img;

    public RechargeListAdapter(Activity context, ArrayList<String> name, ArrayList<Integer> img) {
        this.name = name;
        this.img = img;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView iconImg;
        LinearLayout ll_list_item;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_name);
            iconImg = (ImageView) view.findViewById(R.id.img_icon);
            ll_list_item = (LinearLayout) view.findViewById(R.id.ll_list_item);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_list_item_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.title.setText(name.get(position));
        holder.iconImg.setImageResource(img.get(position));

        // The display is measured on every bind, so the width follows the current screen size; a
        // 1080-pixel-wide display gives 270 pixels per item, four items across.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        int width = displaymetrics.widthPixels / 4;

        // Changes the inflated view's existing layout params in place; inflating against the
        // parent with attach set to false is what gives the view those params.
        holder.ll_list_item.getLayoutParams().width = width;

    }

    @Override
    public int getItemCount() {
        return name.size();
    }

}
