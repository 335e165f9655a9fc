/*
 * Shows referral history rows, each with the referred mobile number, email, points and date, from
 * referral_history_adapter. A progress-bar view type exists for positions beyond the end of the
 * list. Because getItemCount equals list.size(), every position the RecyclerView asks about is
 * below the size, so only item rows are created. The list is kept by reference, so new entries
 * appear once the owner notifies the adapter.
 */
package com.tortetia.live.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetia.live.Models.ReferralHistoryModel;
import com.tortetia.live.R;

import java.util.List;

public class ReferralHistoryAdapter extends RecyclerView.Adapter {

    /**
     * The two view types: an item row and a progress footer.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    List<ReferralHistoryModel> list;

    public ReferralHistoryAdapter(List<ReferralHistoryModel> list, RecyclerView recyclerView, boolean status) {

        this.list = list;

    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView referralMobile, referralEmail, referralPoint, historyDate;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            referralMobile = (TextView) itemView.findViewById(R.id.referralMobile);
            referralEmail = (TextView) itemView.findViewById(R.id.referralEmail);
            referralPoint = (TextView) itemView.findViewById(R.id.referralPoint);
            historyDate = (TextView) itemView.findViewById(R.id.date_time);

        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Positions at or beyond the list size get the progress type. With 5 items, positions 0–4
        // are item rows and position 5 would be the footer.
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than the two constants leaves vh null.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.referral_history_adapter, parent, false);

            vh = new HistoryViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar, parent, false);

            vh = new ProgressViewHolder(v);

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the binding; item rows copy four fields from the model at the
        // same position.
        if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).referralMobile.setText(list.get(position).getReferralMobile());
            ((HistoryViewHolder) holder).referralEmail.setText(list.get(position).getReferralEmail());
            ((HistoryViewHolder) holder).referralPoint.setText(list.get(position).getReferralPoint());
            ((HistoryViewHolder) holder).historyDate.setText(list.get(position).getDate());

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public int getItemCount() {
        // The count is exactly the list size, with no extra slot for a progress footer.
        return list.size();
    }

}
