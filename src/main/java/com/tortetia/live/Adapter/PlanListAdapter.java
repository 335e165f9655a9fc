/*
 * A base RecyclerView adapter for plan lists. Each row shows a plan's amount, talktime, validity
 * and long description from tariff_plan_adapter. A tap passes that plan's recharge amount to
 * onPlanSelected, whose action the subclass decides. The list is held by reference, so items the
 * owner adds appear after it notifies the adapter.
 */
package com.tortetia.live.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetia.live.Models.TariffPlanList;
import com.tortetia.live.R;

import java.util.List;

// The plan list of both plan screens; a tap on a plan hands its amount to onPlanSelected.
abstract class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {

    private final List<TariffPlanList> list;

    PlanListAdapter(List<TariffPlanList> list) {
        this.list = list;
    }

    abstract void onPlanSelected(String amount);

    static class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView amount, talktime, validity, desc;

        PlanViewHolder(View itemView) {
            super(itemView);
            amount = (TextView) itemView.findViewById(R.id.plan_amount);
            talktime = (TextView) itemView.findViewById(R.id.plan_talktime);
            validity = (TextView) itemView.findViewById(R.id.plan_validity);
            desc = (TextView) itemView.findViewById(R.id.plan_desc);
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tariff_plan_adapter, parent, false);
        final PlanViewHolder holder = new PlanViewHolder(v);
        // The click listener is set once per holder, and the position is read at tap time, so a
        // recycled row reports the plan it currently shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // NO_POSITION appears while a row is being removed or the layout is pending; such
                // taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    onPlanSelected(list.get(position).getRechargeAmount());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        TariffPlanList plan = list.get(position);
        // The amount is shown with a "Rs. " prefix, for example "Rs. 199", but the value passed to
        // onPlanSelected is the raw amount string.
        holder.amount.setText("Rs. " + plan.getRechargeAmount());
        holder.talktime.setText("Talktime: " + plan.getRechargeTalktime());
        holder.validity.setText("Validity: " + plan.getRechargeValidity());
        holder.desc.setText(plan.getRechargeLongDesc());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
