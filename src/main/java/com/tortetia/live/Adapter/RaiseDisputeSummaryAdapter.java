/*
 * Shows raised disputes in a RecyclerView, one row per RaiseDisputeSummaryList entry with its
 * transaction id, date, remark, message and status. getItemViewType chooses a data row or a
 * progress-bar row by comparing the position with the list size. onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder fills the holder after checking its class. The
 * adapter reads the caller's list directly, so changes to that list show up once the owner
 * notifies the adapter.
 */
package com.tortetia.live.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetia.live.Models.RaiseDisputeSummaryList;
import com.tortetia.live.R;
import com.tortetia.live.Utils.OnLoadMoreListener;

import java.util.List;

public class RaiseDisputeSummaryAdapter extends RecyclerView.Adapter {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int visibleThreshold = 5;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    List<RaiseDisputeSummaryList> list;
    private boolean Prog;

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public RaiseDisputeSummaryAdapter(List<RaiseDisputeSummaryList> list, RecyclerView recyclerView) {

        this.list=list;
    }

    /**
     * Looks up the five TextViews once per inflated row, so binding a recycled row does not search
     * the view tree again.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView remark, disputeDate, TransID, msg, disputeStatus;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            remark = (TextView) itemView.findViewById(R.id.txtremark);
            msg = (TextView) itemView.findViewById(R.id.txtmessage);
            TransID = (TextView) itemView.findViewById(R.id.trans_id);
            disputeDate = (TextView) itemView.findViewById(R.id.date_time);
            disputeStatus = (TextView) itemView.findViewById(R.id.disput_status);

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
     * Positions below the list size are data rows and any later position is a progress row; with
     * 10 entries, position 9 gives VIEW_ITEM and position 10 gives VIEW_PROG.
     */
    @Override
    public int getItemViewType(int position) {

        // Joins the position and the Prog flag with no separator, so position 3 with Prog false
        // logs "3false".
        Log.d("position Value", position + "" + Prog);
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // vh is returned as null for any view type other than VIEW_ITEM or VIEW_PROG.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raise_dispute_adapter, parent, false);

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
        // Branches on the holder's class rather than the view type, and any holder that is not a
        // HistoryViewHolder is cast to ProgressViewHolder so its bar can spin indeterminately.
        if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).TransID.setText(list.get(position).getTransID());
            ((HistoryViewHolder) holder).disputeDate.setText(list.get(position).getDateTime());
            ((HistoryViewHolder) holder).remark.setText(list.get(position).getDisputeRemark());
            ((HistoryViewHolder) holder).msg.setText(list.get(position).getMessage());
            ((HistoryViewHolder) holder).disputeStatus.setText(list.get(position).getDisputeStatus());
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
