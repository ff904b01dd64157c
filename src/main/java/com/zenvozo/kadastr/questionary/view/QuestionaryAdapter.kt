/*
 * Binds each QuestionsItem to one list row, putting its caption in the title, showing a check
 * image only for a selected item and drawing a border around the check area when the adapter is in
 * multi-choice mode. The holder looks up its views once; onLoadContent fills them for each
 * position.
 */
package com.zenvozo.kadastr.questionary.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.ui.adapter.Layout
import com.zenvozo.ade.ui.adapter.LayoutAdapter
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.questionary.entity.QuestionsItem

@Layout(layoutName = "frg_questionary_item")
open class QuestionaryAdapter(context: Context): LayoutAdapter<QuestionsItem, QuestionaryAdapter.ItemViewHolder>(context) {
    open class ItemViewHolder(rootView: View) : ViewsHolder(rootView){
        /**
         * Nullable because a layout without one of these ids yields no view, and every use below
         * is null-safe.
         */
        open val titleView: TextView? = findViewById(R.id.frg_questionary_item_title)
        open val selectionView: ImageView? = findViewById(R.id.frg_questionary_item_select)
        open val selectionParentView: View? = findViewById(R.id.frg_questionary_item_select_parent)
    }

    open var isMultiChoice: Boolean = false

    override fun onCreateHolder(rootView: View): ItemViewHolder {
        return ItemViewHolder(rootView)
    }

    override fun onLoadContent(holder: ItemViewHolder?, item: QuestionsItem?, position: Int) {
        // Single-choice rows get a fully transparent background, so only multi-choice rows show
        // the selection border.
        holder?.selectionParentView?.background = ADE.getDrawable(if (this.isMultiChoice) R.drawable.questionary_selection_border else R.color.bg_fully_transparent)
        holder?.titleView?.text = item?.caption
        // A null item or a null isSelected both count as not selected.
        val selected = if (item != null && item.isSelected != null) item.isSelected!! else false
        // INVISIBLE rather than GONE keeps the check's space, so the row layout does not shift
        // when selection toggles.
        holder?.selectionView?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }
}
