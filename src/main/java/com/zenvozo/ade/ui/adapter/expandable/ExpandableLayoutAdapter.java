/*
 * Feeds an expandable list from a list of groups, each holding its own child items. The
 * constructor resolves both names from the class's Layout annotation to layout ids once.
 * getGroupView and getChildView inflate a row only when the list hands back no recycled view; they
 * then build its holder, set its listeners and keep the holder in the view's tag. Every call binds
 * the row's content through the subclass hooks. add and setAll change the groups and call
 * notifyDataSetChanged so the list redraws.
 */
package com.zenvozo.ade.ui.adapter.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zenvozo.ade.core.group.Group;
import com.zenvozo.ade.ui.adapter.Layout;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list adapter over groups: group rows use the {@link Layout} layoutName, child rows
 * its childLayoutName; each row view gets one holder, whose listeners are set once.
 */
public abstract class ExpandableLayoutAdapter<G extends Group<C>, C, GH extends ViewsHolder, CH extends ViewsHolder> extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final int groupLayoutId;
    private final int childLayoutId;
    private final ArrayList<G> groups = new ArrayList<>();

    public ExpandableLayoutAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The subclass must carry the annotation; without it, layout is null and the constructor
        // throws a NullPointerException.
        Layout layout = getClass().getAnnotation(Layout.class);
        groupLayoutId = context.getResources().getIdentifier(layout.layoutName(), "layout", context.getPackageName());
        // getIdentifier returns 0 when the app's package has no layout of that name.
        childLayoutId = context.getResources().getIdentifier(layout.childLayoutName(), "layout", context.getPackageName());
    }

    protected abstract GH onCreateGroupHolder(View rootView);

    protected abstract void onLoadGroupContent(GH holder, G group, int position, boolean isExpanded);

    protected abstract CH onCreateChildHolder(View rootView);

    protected abstract void onLoadChildContent(CH holder, C item, int group, int position, boolean isLastChild);

    /**
     * Runs only when a row view is first made, not when it is recycled. Listeners set here stay
     * with the holder across the many items the row shows, so anything tied to one item belongs in
     * onLoadGroupContent.
     */
    protected void onSetGroupListeners(GH holder) {
    }

    protected void onSetChildListeners(CH holder) {
    }

    public void add(G group) {
        groups.add(group);
        notifyDataSetChanged();
    }

    public void setAll(List<G> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds is false: an id names a slot, not an
        // item, and shifts when groups change. Child ids are only the child position, so children
        // of different groups share ids.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        GH holder;
        if (view == null) {
            view = inflater.inflate(groupLayoutId, parent, false);
            holder = onCreateGroupHolder(view);
            onSetGroupListeners(holder);
            view.setTag(holder);
        } else {
            // A recycled view carries the holder stored in its tag when it was inflated. The
            // unchecked cast assumes the list passes back only group views this method made.
            holder = (GH) view.getTag();
        }
        onLoadGroupContent(holder, getGroup(groupPosition), groupPosition, isExpanded);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        CH holder;
        if (view == null) {
            view = inflater.inflate(childLayoutId, parent, false);
            holder = onCreateChildHolder(view);
            onSetChildListeners(holder);
            view.setTag(holder);
        } else {
            holder = (CH) view.getTag();
        }
        onLoadChildContent(holder, getChild(groupPosition, childPosition), groupPosition, childPosition, isLastChild);
        return view;
    }
}
