/*
 * Binds an expandable list whose groups show a caption and whose children render one of two row
 * kinds from the same child layout. A child with a non-null newOrderViewItemIsSelected is drawn as
 * a selectable type row with a check mark. A child with null is drawn as an attribute row with a
 * label and a value. The holders only cache views, and all content comes from the group and item
 * objects on each bind.
 */
package com.zenvozo.kadastr.new_order.view

import android.content.Context
import android.view.View
import android.widget.TextView

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.ui.adapter.Layout
import com.zenvozo.ade.ui.adapter.expandable.ExpandableLayoutAdapter
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.new_order.entity.INewOrderViewItem
import com.zenvozo.kadastr.new_order.entity.NewOrderViewGroup

@Layout(layoutName = "lst_search_item_group", childLayoutName = "frg_new_order_item")
internal class NewOrderAdapter(context: Context?) : ExpandableLayoutAdapter<NewOrderViewGroup, INewOrderViewItem, NewOrderAdapter.GroupViewHolder, NewOrderAdapter.ItemViewHolder>(context) {
    class GroupViewHolder(rootView: View) : ViewsHolder(rootView) {
        val titleView: TextView? = findViewById(R.id.lst_layers_item_group_txt_caption)
    }

    class ItemViewHolder(rootView: View) : ViewsHolder(rootView) {
        val attrView : View? = findViewById(R.id.frg_new_order_info_item)
        val typeView : View? = findViewById(R.id.frg_new_order_type)

        /**
         * Runs once per holder; the holder and its row are then reused across binds.
         */
        init {
            //Make the background of the selectable item transparent
            typeView?.findViewById<View>(R.id.frg_questionary_item_select_parent)?.background = ADE.getDrawable(R.color.bg_fully_transparent)
        }
    }

    override fun onCreateGroupHolder(rootView: View): GroupViewHolder {
        return GroupViewHolder(rootView)
    }

    override fun onLoadGroupContent(holder: GroupViewHolder?, group: NewOrderViewGroup?, position: Int, isExpanded: Boolean) {
        holder?.titleView?.text = group?.name
    }

    override fun onCreateChildHolder(rootView: View): ItemViewHolder {
        return ItemViewHolder(rootView)
    }

    override fun onLoadChildContent(holder: ItemViewHolder?, item: INewOrderViewItem?, group: Int, position: Int, isLastChild: Boolean) {
        // Null marks an attribute item, so it is whether the value is null, not whether it is
        // true, that picks the row kind; e.g. false still gives a type row, with the check mark
        // hidden.
        val isSelected = item?.newOrderViewItemIsSelected
        if (isSelected != null) {
            // Both sections are set on every bind because a recycled row may last have shown the
            // other kind.
            holder?.attrView?.visibility = View.GONE
            holder?.typeView?.visibility = View.VISIBLE

            val textView = holder?.typeView?.findViewById<TextView>(R.id.frg_questionary_item_title)
            val selectImg = holder?.typeView?.findViewById<View>(R.id.frg_questionary_item_select)

            textView?.text = item.newOrderViewItemTitle
            if (selectImg != null) {
                selectImg?.visibility = if (isSelected) View.VISIBLE else View.GONE
            }
        } else {
            holder?.attrView?.visibility = View.VISIBLE
            holder?.typeView?.visibility = View.GONE

            val titleLabel = holder?.attrView?.findViewById<TextView>(R.id.panel_list_item_description)
            val titleValue = holder?.attrView?.findViewById<TextView>(R.id.panel_list_item_content)

            // The item's title goes into the label view and its detail into the content view.
            titleLabel?.text = item?.newOrderViewItemTitle
            titleValue?.text = item?.newOrderViewItemDetail
        }
    }
}
