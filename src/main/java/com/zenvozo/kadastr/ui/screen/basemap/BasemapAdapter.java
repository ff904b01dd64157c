/*
 * Builds the grid cells for BasemapActivity. Each cell shows a base map's name and a preview
 * loaded with Picasso. The entry equal to the activity's current base map gets a border and a
 * dark-blue label. Cells are recycled through convertView, so both branches set the image and both
 * set the highlight state.
 */
package com.zenvozo.kadastr.ui.screen.basemap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.models.main.BaseMap;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BasemapAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private BaseMap[] baseMaps;
    private BasemapActivity activity;

    public BasemapAdapter(BasemapActivity context, BaseMap[] baseMaps) {
        super(context, R.layout.grid_item, baseMaps);
        this.activity = context;
        this.baseMaps = baseMaps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
        TextView textView = convertView.findViewById(R.id.basemap_text_view);
        final AppCompatImageView imageView = convertView.findViewById(R.id.basemap_image_view);
        // Entries of type "empty" show a fixed placeholder drawable instead of a remote image.
        if (!("empty".equals(baseMaps[position].getType())))
            Picasso.with(activity)
                    .load(baseMaps[position].getImage().replaceFirst(".", activity.getString(R.string.app_default_settings_url)))
                    .fit()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // On failure the same URL is requested once more without fit(); if
                            // that also fails, the view is left as it is.
                            Picasso.with(activity)
                                    .load(baseMaps[position].getImage().replaceFirst(".", activity.getString(R.string.app_default_settings_url)))
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });
                        }
                    });
        else {
            Picasso.with(activity)
                    .load(R.drawable.img_no_basemap)
                    .fit()
                    .into((AppCompatImageView) convertView.findViewById(R.id.basemap_image_view));
        }
        // The current base map is read from the activity on every bind, so cells show whatever it
        // holds at that moment.
        if (baseMaps[position].equals(activity.getCurrentBaseMap())) {
            textView.setTextColor(ADE.getColor(R.color.color_kadastrru_dark_blue));
            convertView.setBackgroundDrawable(ADE.getDrawable(R.drawable.border_grid_view));
        } else {
            // A recycled cell loses the highlight of the entry it showed before.
            textView.setTextColor(ADE.getColor(R.color.text_primary));
            convertView.setBackgroundDrawable(null);
        }
        textView.setText(baseMaps[position].getName());
        return convertView;
    }
}
