package com.zenvozo.ade.ui.adapter;

/**
 * List adapter whose item ids are the positions.
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }
}
