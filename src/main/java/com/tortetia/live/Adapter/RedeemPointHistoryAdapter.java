/*
 * Shows redeemed-point history in a RecyclerView, one row per RedeemPointHistoryModel with its
 * points, amount and date. getItemViewType makes every position below the list size a data row and
 * any later one a progress row. onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder fills the holder after checking its class. The list is read by reference, so
 * its owner changes it and then notifies the adapter.
 */
package com.tortetia.live.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetia.live.Models.RedeemPointHistoryModel;
import com.tortetia.live.R;
import com.tortetia.live.Utils.OnLoadMoreListener;

import java.util.List;

public class RedeemPointHistoryAdapter extends RecyclerView.Adapter {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    List<RedeemPointHistoryModel> list;
    private boolean Prog;

    /**
     * Stores the list by reference and keeps status in Prog, which is only written to the log.
     */
    public RedeemPointHistoryAdapter(List<RedeemPointHistoryModel> list,RecyclerView recyclerView,boolean status) {

        this.list=list;
        this.Prog=status;

    }

    /**
     * Holds the three TextViews of a redemption row, found once when the row is inflated.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView redeemPoint, redeemAmount,historyDate;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            redeemPoint = (TextView) itemView.findViewById(R.id.redeemPoint);
            redeemAmount = (TextView) itemView.findViewById(R.id.redeemAmount);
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

    /**
     * With 4 entries, positions 0 to 3 give VIEW_ITEM and position 4 gives VIEW_PROG.
     */
    @Override
    public int getItemViewType(int position) {

        // Logs the position followed directly by Prog, so position 2 with true logs "2true".
        Log.d("position Value", position + "" + Prog);
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type that matches neither VIEW_ITEM nor VIEW_PROG.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.redeem_point_history_adapter, parent, false);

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
        // Branches on the holder's class, and anything else is cast to ProgressViewHolder and its
        // bar set to spin.
        if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).redeemPoint.setText(list.get(position).getRedeemPoint());
            ((HistoryViewHolder) holder).redeemAmount.setText(list.get(position).getAmount());
            ((HistoryViewHolder) holder).historyDate.setText(list.get(position).getDate());

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

}
