/*
 * Adapts a list of CircleList records for NameFilterAdapter, which gets each item's name through
 * nameOf; for a circle that name is getCircleName.
 */
package com.tortetia.live.Adapter;

import android.content.Context;

import com.tortetia.live.Models.CircleList;

import java.util.ArrayList;

public class SelectCircleAdapter extends NameFilterAdapter<CircleList> {

    public SelectCircleAdapter(Context context, ArrayList<CircleList> circleList) {
        super(context, circleList);
    }

    @Override
    String nameOf(CircleList item) {
        return item.getCircleName();
    }
}
