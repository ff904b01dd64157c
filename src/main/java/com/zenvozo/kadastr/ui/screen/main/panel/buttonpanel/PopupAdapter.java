/*
 * List adapter showing an Excerpt's templates, one pop_up_window_item row per template with its
 * name. Positions map straight to template indexes and also serve as item ids. getTemplate casts
 * getItem back to Template.
 */
package com.zenvozo.kadastr.ui.screen.main.panel.buttonpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.models.identify.info.Excerpt;
import com.zenvozo.kadastr.core.models.identify.info.Template;

public class PopupAdapter  extends BaseAdapter{

    private LayoutInflater linearInflater;
    private Excerpt excerpt;

    PopupAdapter(Context context, Excerpt excerpt)
    {
        this.excerpt = excerpt;

        linearInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Read on every call, so the count follows the excerpt's current template list, which must
        // be non-null.
        return excerpt.getTemplates().size();
    }

    @Override
    public Object getItem(int position) {
        return excerpt.getTemplates().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A supplied recycled row is reused and only its text is reset; a new row is inflated only
        // when none is given.
        if(convertView == null)
            convertView = linearInflater.inflate(R.layout.pop_up_window_item, parent, false);

        ((TextView)convertView.findViewById(R.id.pop_up_window_item_text_view)).setText(getTemplate(position).getName());

        return convertView;
    }

    public Template getTemplate(int position)
    {
        return (Template) getItem(position);
    }
}
