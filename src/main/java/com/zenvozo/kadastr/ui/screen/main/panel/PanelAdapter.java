/*
 * Shows a feature's full-info rows in a RecyclerView, with each row's title as the description and
 * its detail as the content. Long-pressing an item copies its content text to the system clipboard
 * and shows a toast, but only while the adapter's scrolled flag is false; the owner sets that flag
 * through setScrolled. addCollection replaces the whole row list and does not notify the view, so
 * the caller must trigger the refresh.
 */
package com.zenvozo.kadastr.ui.screen.main.panel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;

import java.util.ArrayList;
import java.util.List;

public class PanelAdapter extends RecyclerView.Adapter<PanelAdapter.ViewHolder> {

    private List<FeatureFullInfo.Row> items;
    private final PanelFragment fragment;
    /**
     * While true, long presses are consumed without copying anything.
     */
    private boolean scrolled = false;

    public boolean isScrolled() {
        return scrolled;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public PanelAdapter(PanelFragment fragment, List<FeatureFullInfo.Row> items) {
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.frg_panel_item, viewGroup, false);
        return new ViewHolder(v, this);
    }

    /**
     * Replaces the current rows rather than appending to them. A null collection becomes an empty
     * list, so getItemCount and binding never see null.
     */
    public void addCollection(List<FeatureFullInfo.Row> collection) {
        if (collection != null) {
            items = collection;
        } else
            items = new ArrayList<FeatureFullInfo.Row>();
    }


   @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        String description = items.get(i).getTitle();
        String content = items.get(i).getDetail();
        viewHolder.itemDescription.setText(description);
        viewHolder.itemContent.setText(content);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemContent;
        public TextView itemDescription;

        public ViewHolder(View itemView, final PanelAdapter adapter) {
            super(itemView);

            itemContent = (TextView) itemView.findViewById(R.id.panel_list_item_content);
            itemDescription = (TextView) itemView.findViewById(R.id.panel_list_item_description);

            // The listener reads itemContent when the press happens, so it copies the text of
            // whichever row is bound to this holder at that moment.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!adapter.isScrolled()) {
                        ClipboardManager clipboard =
                                (ClipboardManager) ADE.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText("", itemContent.getText());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(v.getContext(), R.string.value_copied, Toast.LENGTH_SHORT).show();
                    }
                    // Returns true even when the copy is skipped, so the long press is always
                    // reported as handled.
                    return true;
                }
            });
        }
    }
}
