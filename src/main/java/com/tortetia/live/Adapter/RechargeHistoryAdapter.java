/*
 * Lists past recharges in a RecyclerView and lets the user repeat one through a retry button.
 * Every row uses the same layout, and onBindViewHolder fills in the operator, amount, number,
 * status, date, references and a status colour. On click, the retry listener reads the row's
 * service type id and opens a recharge or bill-payment activity pre-filled with that row's number,
 * operator, amount and, for some types, circle. The activity is started from the RechargeHistory
 * screen given to the constructor.
 */
package com.tortetia.live.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetia.live.Activity.DTHActivity;
import com.tortetia.live.Activity.DatacardActivity;
import com.tortetia.live.Activity.ElectricityActivity;
import com.tortetia.live.Activity.GASActivity;
import com.tortetia.live.Activity.InsuranceActivity;
import com.tortetia.live.Activity.LandlineActivity;
import com.tortetia.live.Activity.MobileActivity;
import com.tortetia.live.Activity.RechargeHistory;
import com.tortetia.live.Models.RechargeHistoryList;
import com.tortetia.live.R;
import com.tortetia.live.Utils.OnLoadMoreListener;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class RechargeHistoryAdapter extends RecyclerView.Adapter<RechargeHistoryAdapter.HistoryViewHolder> {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int visibleThreshold = 5;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    List<RechargeHistoryList> list;
    private boolean Prog;
    private Context context;
    /**
     * Request code passed to startActivityForResult for service types 1 to 6, so the result
     * returns to the calling screen's onActivityResult with code 1; being static, it is shared by
     * every instance.
     */
    private static int CODE=1;

    /**
     * Stores the list by reference, keeps status in Prog, and keeps the RechargeHistory screen as
     * the context; the retry handler later casts that context to Activity, so it must be one.
     */
    public RechargeHistoryAdapter(List<RechargeHistoryList> list, RecyclerView recyclerView,boolean status, RechargeHistory context) {

        this.list=list;
        this.Prog=status;
        this.context=context;

    }

    /**
     * Caches every view of a history row, including the retry button, so rebinding a recycled row
     * needs no lookups.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView operatorName, amountTxt, statusTxt, TransID, historyDate, mobile, apiID, operatorRef;
        FancyButton btnRetry;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            operatorName = (TextView) itemView.findViewById(R.id.recharge_operator);
            amountTxt = (TextView) itemView.findViewById(R.id.amount);
            statusTxt = (TextView) itemView.findViewById(R.id.recharge_status);
            TransID = (TextView) itemView.findViewById(R.id.txn_id);
            historyDate = (TextView) itemView.findViewById(R.id.date_time);
            mobile = (TextView) itemView.findViewById(R.id.recharge_mobile);
            apiID = (TextView) itemView.findViewById(R.id.api_id);
            operatorRef = (TextView) itemView.findViewById(R.id.operatorRef);
            btnRetry = (FancyButton) itemView.findViewById(R.id.retry_btn);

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
     * Each position inflates the same recharge_history_adapter layout because getItemViewType is
     * not overridden, so viewType is always the default.
     */
    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recharge_history_adapter, parent, false);

        return new HistoryViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {


            // Wraps the operator name in parentheses, so a name X is shown as "(X)".
            holder.operatorName.setText("(" + list.get(position).getOperatorName() + ")");
            holder.amountTxt.setText(list.get(position).getRechargeAmount());
            holder.apiID.setText(list.get(position).getAPITransID());
            holder.mobile.setText(list.get(position).getRechargeNumber());
            // Prefixes the raw status, so "Pending" is shown as "Recharge Pending".
            holder.statusTxt.setText("Recharge " + list.get(position).getRechargeStatus());
            holder.historyDate.setText(list.get(position).getDateTime());
            holder.operatorRef.setText(list.get(position).getOperatorRef());
            holder.TransID.setText(list.get(position).getTransID());

            // The comparisons are exact and case-sensitive, so "failed" or any other value gets
            // the third colour. Each branch sets a colour, so a recycled holder never keeps the
            // colour of the row it showed before.
            if (list.get(position).getRechargeStatus().equals("Failed")) {

                holder.statusTxt.setTextColor(Color.parseColor("#B71C1C"));
            } else if (list.get(position).getRechargeStatus().equals("Pending")) {
                holder.statusTxt.setTextColor(Color.parseColor("#FFD600"));
            } else {
                holder.statusTxt.setTextColor(Color.parseColor("#1B5E20"));
            }
            // Binding replaces the listener left from the holder's previous row. The listener
            // captures this bind's position and reads the list entry only when the button is
            // clicked.
            holder.btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // The service type id string is parsed again in each branch, and a
                     // non-numeric value throws NumberFormatException. Type 1 opens MobileActivity
                     // with plan "pre", 2 with "post", 3 and 4 DatacardActivity, 5 DTHActivity, 6
                     // LandlineActivity, 7 ElectricityActivity, 8 GASActivity and 9
                     // InsuranceActivity.
                     if (Integer.parseInt(list.get(position).getServiceTypeId()) == 1) {
                        Intent mobileIntent = new Intent(context, MobileActivity.class);
                        mobileIntent.putExtra("plan", "pre");

                        // The mobile screen receives the number under "mobile", and the circle,
                        // operator and amount under keys of the same names.
                        mobileIntent.putExtra("mobile", list.get(position).getRechargeNumber());
                        mobileIntent.putExtra("circle", list.get(position).getCircleId());
                        mobileIntent.putExtra("operator", list.get(position).getOperatorId());
                        mobileIntent.putExtra("amount", list.get(position).getRechargeAmount());

                        // setFlags replaces every flag on the intent, leaving
                        // FLAG_ACTIVITY_CLEAR_TASK as the only one.
                        mobileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        ((Activity) context).startActivityForResult(mobileIntent,CODE);

                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 2) {
                        Intent mobileIntent = new Intent(context, MobileActivity.class);
                        // Differs from the type 1 branch only in the plan extra, "post" instead of
                        // "pre".
                        mobileIntent.putExtra("plan", "post");

                        mobileIntent.putExtra("mobile", list.get(position).getRechargeNumber());
                        mobileIntent.putExtra("circle", list.get(position).getCircleId());
                        mobileIntent.putExtra("operator", list.get(position).getOperatorId());
                        mobileIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        mobileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(mobileIntent,CODE);

                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 3) {

                        // The data card, DTH and landline branches send the number under "number"
                        // and send no plan extra; types 3 and 4 build the same intent.
                        Intent rechargeIntent = new Intent(context, DatacardActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("circle", list.get(position).getCircleId());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(rechargeIntent,CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 4) {
                        Intent rechargeIntent = new Intent(context, DatacardActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("circle", list.get(position).getCircleId());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(rechargeIntent,CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 5) {
                        Intent rechargeIntent = new Intent(context, DTHActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("circle", list.get(position).getCircleId());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(rechargeIntent,CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 6) {
                        Intent rechargeIntent = new Intent(context, LandlineActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("circle", list.get(position).getCircleId());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(rechargeIntent,CODE);

                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 7) {
                        // Types 7 to 9 send no circle and start with plain startActivity, so no
                        // result comes back under CODE.
                        Intent rechargeIntent = new Intent(context, ElectricityActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(rechargeIntent);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 8) {
                        Intent rechargeIntent = new Intent(context, GASActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(rechargeIntent);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 9) {
                        Intent rechargeIntent = new Intent(context, InsuranceActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(rechargeIntent);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 10) {

                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 11) {

                    }
                }
            });


    }

    /**
     * Every list entry is one row, so the count equals the list size.
     */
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
