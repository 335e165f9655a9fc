/*
 * Puts a TariffPlanList list into PlanListAdapter and, when that base reports a chosen plan
 * through onPlanSelected, passes the amount string on to the listener from TariffPlanDTHFragment,
 * which is fixed at construction.
 */
package com.tortetia.live.Adapter;

import android.support.v7.widget.RecyclerView;

import com.tortetia.live.Fragments.TariffPlanDTHFragment;
import com.tortetia.live.Models.TariffPlanList;

import java.util.List;

public class TariffPlanDthAdapter extends PlanListAdapter {

    private final TariffPlanDTHFragment.OnTariffPlanSelectedListener listener;

    public TariffPlanDthAdapter(List<TariffPlanList> list, RecyclerView recyclerView, TariffPlanDTHFragment.OnTariffPlanSelectedListener listener) {
        super(list);
        this.listener = listener;
    }

    @Override
    void onPlanSelected(String amount) {
        listener.onTariffPlanSelected(amount);
    }
}
