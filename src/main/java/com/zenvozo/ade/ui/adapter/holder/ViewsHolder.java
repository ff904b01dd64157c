package com.zenvozo.ade.ui.adapter.holder;

import android.view.View;

/**
 * Holds the views of one row, looked up once when the row is made.
 */
public class ViewsHolder {
    private final View rootView;

    public ViewsHolder(View rootView) {
        this.rootView = rootView;
    }

    public <V extends View> V findViewById(int id) {
        return rootView.findViewById(id);
    }
}
