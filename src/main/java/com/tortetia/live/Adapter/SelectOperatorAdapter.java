/*
 * Adapts a list of OperatorList records for NameFilterAdapter, which gets each item's name through
 * nameOf; for an operator that name is getOperatorName.
 */
package com.tortetia.live.Adapter;

import android.content.Context;

import com.tortetia.live.Models.OperatorList;

import java.util.ArrayList;

public class SelectOperatorAdapter extends NameFilterAdapter<OperatorList> {

    public SelectOperatorAdapter(Context context, ArrayList<OperatorList> operatorList) {
        super(context, operatorList);
    }

    @Override
    String nameOf(OperatorList item) {
        return item.getOperatorName();
    }
}
