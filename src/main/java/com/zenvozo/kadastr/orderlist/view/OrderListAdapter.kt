/*
 * Binds IOrderListItem values to rows of the frg_order_list_item layout. onCreateHolder wraps each
 * row view in an ItemViewHolder, which looks up its views once. onLoadContent then copies an
 * item's title, date, time, detail text, status bitmap and up to two excerpt bitmaps into those
 * views.
 */
package com.zenvozo.kadastr.orderlist.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zenvozo.ade.ui.adapter.Layout
import com.zenvozo.ade.ui.adapter.LayoutAdapter
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder
import com.zenvozo.kadastr.R

@Layout(layoutName = "frg_order_list_item")
open class OrderListAdapter(context: Context) : LayoutAdapter<IOrderListItem, OrderListAdapter.ItemViewHolder>(context) {

    override fun onCreateHolder(rootView: View): ItemViewHolder {
        return ItemViewHolder(rootView)
    }

    /**
     * With a holder but a null item, every assignment still runs with null, so the texts and
     * status image are cleared rather than left as they were.
     */
    override fun onLoadContent(holder: ItemViewHolder?, item: IOrderListItem?, position: Int) {
        holder?.titleView?.text = item?.orderListItemTitle
        holder?.dateView?.text = item?.orderListItemDateText
        holder?.timeView?.text = item?.orderListItemTimeText
        holder?.detailView?.text = item?.orderListItemDetailText
        holder?.statusView?.setImageBitmap(item?.orderListItemStatusBitmap)
        val excerpts = item?.orderListItemExcerptBitmaps ?: ArrayList()
        val excerptViews = arrayListOf(holder?.excerptView0, holder?.excerptView1).filterNotNull()
        // Each excerpt view is set invisible first and shown only if a bitmap exists at its index.
        // For example, one bitmap shows view 0 and hides view 1, and bitmaps beyond the second are
        // ignored.
        for ((i, view) in excerptViews.withIndex()) {
            view.visibility = View.INVISIBLE
            if (i < excerpts.size) {
                view.setImageBitmap(excerpts[i])
                view.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Views missing from the layout stay null, and onLoadContent then skips them.
     */
    open class ItemViewHolder(rootView: View) : ViewsHolder(rootView) {
        open val titleView: TextView?      = findViewById(R.id.frg_order_list_item_title_view)
        open val dateView: TextView?       = findViewById(R.id.frg_order_list_item_date_view)
        open val timeView: TextView?       = findViewById(R.id.frg_order_list_item_time_view)
        open val detailView: TextView?     = findViewById(R.id.frg_order_list_item_detail_view)
        open val statusView: ImageView?    = findViewById(R.id.frg_order_list_item_status)
        open val excerptView0: ImageView?  = findViewById(R.id.frg_order_list_item_excerpt_0)
        open val excerptView1: ImageView?  = findViewById(R.id.frg_order_list_item_excerpt_1)
    }
}
