/*
 * Fills an expandable list in which each group is a cadastre object and each child is one of its
 * order items, binding titles, addresses, icons and download buttons. Views carry their data in
 * tags: binding stores the group or a URL on a view, and the listeners set on each holder read
 * those tags back and forward them to the handler. Long clicks and button taps have effect only
 * while a handler is set.
 */
package com.zenvozo.kadastr.order_info.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zenvozo.ade.ui.adapter.Layout
import com.zenvozo.ade.ui.adapter.expandable.ExpandableLayoutAdapter
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.order_info.entity.ExcerptFileType
import com.zenvozo.kadastr.order_info.presenter.IOrderInfoViewHandler
import com.zenvozo.kadastr.orderlist.OrderListUtils
import com.zenvozo.kadastr.orderlist.entity.CadastreObject
import com.zenvozo.kadastr.orderlist.entity.OrderItem

@Layout(layoutName = "frg_order_info_list_group", childLayoutName = "frg_order_info_list_item")
open class OrderInfoAdapter(context: Context): ExpandableLayoutAdapter<CadastreObject, OrderItem, OrderInfoAdapter.GroupViewHolder, OrderInfoAdapter.ItemViewHolder>(context) {

    /**
     * Receives group long clicks and excerpt button taps; while it is null, those events are
     * dropped.
     */
    open var handler: IOrderInfoViewHandler? = null

    // ------------------------------------------------------------------------------//
    open class GroupViewHolder(rootView: View): ViewsHolder(rootView) {
        open val titleView: TextView?   = findViewById(R.id.frg_order_info_group_title)
        open val detailView: TextView?  = findViewById(R.id.frg_order_info_group_detail)
    }

    // ------------------------------------------------------------------------------//
    open class ItemViewHolder(rootView: View): ViewsHolder(rootView) {
        open val imageView: ImageView?  = findViewById(R.id.frg_order_info_excerpt_image)
        open val titleView: TextView?   = findViewById(R.id.frg_order_info_excerpt_title)
        /**
         * Button ids come from the excerpt file types, so the click listener can map a view id
         * back to its type.
         */
        open val pdfButton: Button?     = findViewById(ExcerptFileType.pdf.getViewRID())
        open val xmlButton: Button?     = findViewById(ExcerptFileType.xml.getViewRID())
    }

    // ------------------------------------------------------------------------------//

    override fun onCreateGroupHolder(rootView: View): GroupViewHolder {
        return GroupViewHolder(rootView)
    }

    // ------------------------------------------------------------------------------//

    override fun onLoadGroupContent(holder: GroupViewHolder?, group: CadastreObject?, position: Int, isExpanded: Boolean) {

        holder?.titleView?.text = if (group != null) OrderListUtils.createSpannable(group.cadastreNumber, group.type) else ""
        // The long-click listener reads the group from this tag rather than from a position.
        holder?.titleView?.tag = group

        holder?.detailView?.text = group?.address
    }

    // ------------------------------------------------------------------------------//

    override fun onCreateChildHolder(rootView: View): ItemViewHolder {
        return ItemViewHolder(rootView)
    }

    // ------------------------------------------------------------------------------//

    override fun onLoadChildContent(holder: ItemViewHolder?, item: OrderItem?, group: Int, position: Int, isLastChild: Boolean) {

        // With no item or no type image, the icon is cleared instead of keeping any earlier image.
        item?.getType()?.imageRid?.let { holder?.imageView?.setImageResource(it) } ?: holder?.imageView?.setImageBitmap(null)
        holder?.titleView?.text = item?.excerptTypeCaption

        // A missing item or missing URLs count as empty. For example, an item with a pdf link and
        // no xml link shows only the pdf button.
        val pdf = item?.urls?.pdf ?: ""
        val xml = item?.urls?.xml ?: ""

        holder?.pdfButton?.visibility = if (pdf.isEmpty()) View.GONE else View.VISIBLE
        holder?.xmlButton?.visibility = if (xml.isEmpty()) View.GONE else View.VISIBLE

        // This tag is the URL the click listener sends; an empty tag only sits on a hidden button.
        holder?.pdfButton?.tag = pdf
        holder?.xmlButton?.tag = xml
    }

    // ------------------------------------------------------------------------------//

    override fun onSetGroupListeners(holder: GroupViewHolder?) {

        super.onSetGroupListeners(holder)

        holder?.titleView?.setOnLongClickListener {

            val cadastreObject = it.tag as? CadastreObject
            handler?.orderInfoViewDidLongClickOnGroup(cadastreObject)

            // Returning true consumes the long click, so no normal click follows.
            true
        }

    }

    // ------------------------------------------------------------------------------//

    override fun onSetChildListeners(holder: ItemViewHolder?) {

        super.onSetChildListeners(holder)

        // Both buttons share one listener body, and the view id tells pdf from xml.
        for (view in listOf(holder?.xmlButton, holder?.pdfButton)) {
            view?.setOnClickListener {
                val url = it.tag as? String
                val type = ExcerptFileType.Create(it.id)
                handler?.orderInfoViewDidSelectExcerptButton(url, type)
            }
        }
    }

    // ------------------------------------------------------------------------------//
}
