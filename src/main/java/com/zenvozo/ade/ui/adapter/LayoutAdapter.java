package com.zenvozo.ade.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that inflates the row layout named by {@link Layout}, makes a holder once per row
 * view and binds each item through it.
 */
public abstract class LayoutAdapter<I, H extends ViewsHolder> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    private final ArrayList<I> items = new ArrayList<>();

    public LayoutAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        Layout layout = getClass().getAnnotation(Layout.class);
        layoutId = context.getResources().getIdentifier(layout.layoutName(), "layout", context.getPackageName());
    }

    protected abstract H onCreateHolder(View rootView);

    protected abstract void onLoadContent(H holder, I item, int position);

    /** Replaces the items and refreshes the list. */
    public void setAll(List<I> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** Appends the items and refreshes the list. */
    public void addAll(List<I> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public I getItem(int position) {
        return items.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        H holder;
        if (view == null) {
            view = inflater.inflate(layoutId, parent, false);
            holder = onCreateHolder(view);
            view.setTag(holder);
        } else {
            holder = (H) view.getTag();
        }
        onLoadContent(holder, getItem(position), position);
        return view;
    }
}
