/*
 * Puts a TariffPlanList list into PlanListAdapter and, when that base reports a chosen plan
 * through onPlanSelected, passes its amount on to the FullTalktime listener.
 */
package com.tortetia.live.Adapter;

import android.support.v7.widget.RecyclerView;

import com.tortetia.live.Fragments.FullTalktime;
import com.tortetia.live.Models.TariffPlanList;

import java.util.List;

public class TariffPlanAdapter extends PlanListAdapter {

    /**
     * Set once in the constructor and called on every selection.
     */
    private final FullTalktime.OnTariffPlanSelectedListener listener;

    public TariffPlanAdapter(List<TariffPlanList> list, RecyclerView recyclerView, FullTalktime.OnTariffPlanSelectedListener listener) {
        super(list);
        this.listener = listener;
    }

    @Override
    void onPlanSelected(String amount) {
        listener.onTariffPlanSelected(amount);
    }
}
