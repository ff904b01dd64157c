/*
 * Shows one order: its status icon and caption, a tap-to-collapse detail header with caption/value
 * rows and an event timeline, and an expandable list of the order's objects that stays fully open.
 * onCreate gets a view handler from the builder and shares it with the adapter. onFindViews finds
 * or inflates the detail header, and onPostFindViews collapses it and passes orderInfo to the
 * handler. orderInfoViewApply then rebuilds the header rows and list from an OrderInfo.
 * _detailView and _bottomFrame are set in onFindViews, so the listeners, the toggle and the apply
 * step all depend on it running first.
 */
package com.zenvozo.kadastr.order_info.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.order_info.OrderInfoBuilder
import com.zenvozo.kadastr.order_info.entity.getCost
import com.zenvozo.kadastr.order_info.entity.getEvents
import com.zenvozo.kadastr.order_info.presenter.IOrderInfoViewHandler
import com.zenvozo.kadastr.orderlist.OrderListUtils
import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.ui.Activity
import java.util.Random

/**
 * Окно "Информация о заявке"
 */
@Layout(layoutName = "frg_order_info")
open class OrderInfoFragment<DEActivity : Activity> : DEFragment<DEActivity>(), IOrderInfoView<DEActivity> {
    private var _listView: ExpandableListView? = null
    private var _adapter: OrderInfoAdapter? = null
    private var _detailView: View? = null
    private var _bottomFrame: FrameLayout? = null
    /**
     * Created in onCreate and handed to the adapter, so the fragment and its list rows report to
     * the same handler.
     */
    var handler: IOrderInfoViewHandler? = null
    /**
     * Passed to the handler in onPostFindViews and may still be null at that point.
     */
    var orderInfo: OrderInfo? = null

    /**
     * Open so a subclass can supply another builder and, through it, another view handler.
     */
    open fun getBuilder(): OrderInfoBuilder<DEActivity> = OrderInfoBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = getBuilder().createViewHandler(this)
        // activity!! throws if the fragment is not yet attached.
        _adapter = OrderInfoAdapter(activity!!)
        _adapter?.handler = handler
    }

    override fun onFindViews() {
        super.onFindViews()
        _listView = findViewById<View>(R.id.frg_order_info_list) as? ExpandableListView
        _detailView = _listView?.findViewById<View>(R.id.frg_order_info_detail)
        // When the layout has no detail view inside the list, one is inflated and added as a list
        // header, so it scrolls together with the object groups.
        if (_detailView == null) {
            _detailView = layoutInflater.inflate(R.layout.frg_order_info_detail, null)
            _listView?.addHeaderView(_detailView)
        }
        // Stays null if the detail view lacks this frame, and setDetailVisible then does nothing.
        _bottomFrame = _detailView?.findViewById<View>(R.id.frg_order_info_detail_bottom_frame) as? FrameLayout
        _listView?.setAdapter(_adapter)
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        // Details start collapsed on every load.
        setDetailVisible(false)
        handler?.orderInfoViewDidLoad(orderInfo)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSetListeners() {
        super.onSetListeners()

        findViewById<View>(R.id.frg_order_info_back_button).setOnClickListener { dismiss() }

        val topFrame = _detailView?.findViewById<View>(R.id.frg_order_info_detail_top_frame) as? FrameLayout
        topFrame?.setOnClickListener {
            // A GONE or missing bottom frame counts as hidden, so a tap asks to show it; a visible
            // one is hidden.
            val makeVisible = !(_bottomFrame?.visibility == View.VISIBLE)
            logEvent(if (makeVisible) "excerpt_show" else "excerpt_hide")
            setDetailVisible(makeVisible)
        }
    }

    private fun setDetailVisible(makeVisible: Boolean) {
        // Returns before touching the arrow, so the icon and the frame never disagree.
        val bottomFrame = _bottomFrame ?: return
        val arrow = _detailView?.findViewById<View>(R.id.frg_order_info_arrow) as? ImageView

        if (makeVisible) {
            arrow?.setImageResource(R.drawable.img_order_info_details_close)
            bottomFrame.visibility = View.VISIBLE
        } else {
            arrow?.setImageResource(R.drawable.img_order_info_details_open)
            bottomFrame.visibility = View.GONE
        }
    }

    /**
     * Adds the date, cost and history rows, each below the previous one, and returns the last
     * row's id. The history row has an empty value and acts as the heading above the events that
     * follow.
     */
    private fun setupDetailsMain(info: OrderInfo, bottomRelLayout: RelativeLayout?): Int? {
        val dateCaption = ADE.getString(R.string.order_info_date) ?: ""
        val costCaption = ADE.getString(R.string.order_info_cost) ?: ""
        val historyCaption = ADE.getString(R.string.order_info_history) ?: ""
        val itemsVals = arrayListOf(Pair(dateCaption, info.dateText ?: ""),
                Pair(costCaption, info.getCost()),
                Pair(historyCaption, ""))
        var prevItemID: Int? = null
        val random = Random()

        for (pair in itemsVals) {
            val view = layoutInflater.inflate(R.layout.frg_order_info_detail_item, null)
            val titleTV = view.findViewById<TextView>(R.id.frg_order_info_detail_item_title)
            val valueTV = view.findViewById<TextView>(R.id.frg_order_info_detail_item_value)

            titleTV.text = pair.first
            valueTV.text = pair.second

            // A row needs an id so the next row can be placed BELOW it. Main rows draw ids from 0
            // to 99999, and event rows from 500000 to 599999.
            val randomID = random.nextInt(100000)
            view.id = randomID
            val rParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // Only the first row has no rule, so it sits at the top of the layout.
            if (prevItemID != null) rParams.addRule(RelativeLayout.BELOW, prevItemID)
            prevItemID = view.id
            bottomRelLayout?.addView(view, rParams)
        }

        return prevItemID
    }

    /**
     * Chains one row per event under initialBelowRID in the same way. With no events it adds
     * nothing.
     */
    private fun setupDetailsEvents(info: OrderInfo, bottomRelLayout: RelativeLayout?, initialBelowRID: Int?) {
        var prevBelowRID = initialBelowRID
        val events = info.getEvents()
        val random = Random()

        for (i in 0 .. events.size - 1) {
            val event = events[i]
            val view = layoutInflater.inflate(R.layout.frg_order_info_events_item, null)
            val iconIM = view.findViewById<ImageView>(R.id.frg_order_info_events_item_icon)
            val topLineV = view.findViewById<View>(R.id.order_info_events_item_top_line)
            val bottomLineV = view.findViewById<View>(R.id.order_info_events_item_bottom_line)
            val titleTV = view.findViewById<TextView>(R.id.frg_order_info_events_item_title)
            val valueTV = view.findViewById<TextView>(R.id.frg_order_info_events_item_value)

            iconIM.setImageResource(event.imageRID)
            titleTV.setText(event.titleRID)
            // The date and time go on two lines of the value text.
            val value = OrderListUtils.getDateText(event.date, "dd.MM.yyyy\nHH:mm:ss")
            valueTV.text = value

            // The connector line is hidden above the first event and below the last. A single
            // event hides both lines.
            if (i == 0) {
                topLineV.visibility = View.INVISIBLE
            }

            if (i == events.size - 1) {
                bottomLineV.visibility = View.INVISIBLE
            }

            val randomID = random.nextInt(100000) + 500000
            view.id = randomID

            val rParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            if (prevBelowRID != null) rParams.addRule(RelativeLayout.BELOW, prevBelowRID)
            prevBelowRID = view.id
            bottomRelLayout?.addView(view, rParams)
        }
    }

    override fun getOrderInfoViewFragment(): DEFragment<DEActivity> = this

    override fun orderInfoViewApply(orderInfo: OrderInfo) {
        // status, title
        (findViewById<View>(R.id.frg_order_info_status) as? ImageView)?.setImageBitmap(orderInfo.status.image)
        (findViewById<View>(R.id.frg_order_info_title) as? TextView)?.text = orderInfo.status.caption

        // Clearing first means a repeated apply replaces the rows instead of adding a second set.
        val rel = _bottomFrame?.findViewById<RelativeLayout>(R.id.frg_order_info_detail_bottom_frame_rel_layout)
        rel?.removeAllViews()

        // Ассоциация "метка"-"значение" основной информации
        val detailsMainBelowView = setupDetailsMain(orderInfo, rel)

        // История событий
        setupDetailsEvents(orderInfo, rel, detailsMainBelowView)

        // Each object becomes one group of the adapter.
        _adapter?.setAll(orderInfo.objects)

        // expand all groups
        for (i in 0 .. orderInfo.objects.size - 1) {
            // Runs after setAll so the group indices exist. With 3 objects it expands 0, 1 and 2,
            // and with none the range 0..-1 is empty.
            _listView?.expandGroup(i)
        }

        // Returning true consumes group clicks, so the groups cannot be collapsed.
        _listView?.setOnGroupClickListener { parent, v, groupPosition, id ->
            true
        }
        _listView?.setGroupIndicator(null)
    }
}
