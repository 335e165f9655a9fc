package com.tortetia.live.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

// Filters the operator or circle picker list by the text typed; both lists filter by name alike.
public class CitySearchTextWatcher implements TextWatcher {

    private final Filterable adapter;

    public CitySearchTextWatcher(Filterable adapter, String listType) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do before the change
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // the list is filtered once the change is complete
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.getFilter().filter(s.toString());
    }
}
