/*
 * Shows the order list screen and forwards its events to an IOrderListViewHandler created by
 * OrderListBuilder in onCreate. The handler drives the screen back through the IOrderListView
 * methods at the end. onFindViews wires the list with a header holding the search bar, a footer
 * used as the paging progress indicator, and the adapter, and onPostFindViews then tells the
 * handler the view has loaded. orderListViewSet replaces all rows and re-arms paging, while
 * orderListViewAdd appends a page.
 */
package com.zenvozo.kadastr.orderlist.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.ade.ui.view.list.vertical.ListView
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.orderlist.OrderListBuilder
import com.zenvozo.kadastr.orderlist.presenter.IOrderListViewHandler
import com.zenvozo.kadastr.ui.Activity

@Layout(layoutName = "frg_order_list")
open class OrderListFragment<DEActivity: Activity> : DEFragment<DEActivity>(), IOrderListView<DEActivity> {
    open var handler: IOrderListViewHandler? = null

    /**
     * Because getBuilder is open, a subclass can return its own builder, and that builder then
     * creates the handler in onCreate.
     */
    open fun getBuilder(): OrderListBuilder<DEActivity> {
        return OrderListBuilder<DEActivity>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = getBuilder()
        handler = builder.createViewHandler(this)
        _adapter = OrderListAdapter(activity as Context)
    }

    override fun onFindViews() {
        super.onFindViews()

        _listView = findViewById(R.id.frg_order_list_view) as? ListView
        _emptyLabel = findViewById(R.id.frg_order_list_empty_view) as? TextView
        _headerView = _listView?.findViewById(R.id.order_list_header)
        _searchBar = _listView?.findViewById(R.id.frg_order_list_search_bar)
        // The header is looked up in the list first. Only if it is absent is it inflated, added
        // and used as the source of the search bar, and it starts invisible until orderListViewSet
        // decides.
        if (_headerView == null) {
            val headerView = layoutInflater.inflate(R.layout.frg_order_list_header, null)
            _listView?.addHeaderView(headerView)
            _searchBar = headerView.findViewById(R.id.frg_order_list_search_bar)
            _headerView = headerView
            headerView.visibility = View.INVISIBLE
        }
        _footerView = _listView?.findViewById(R.id.frg_order_list_footer)
        // The footer follows the same rule, and a newly added footer starts hidden.
        if (_footerView == null) {
            val footerView = layoutInflater.inflate(R.layout.frg_order_list_footer, null)
            _listView?.addFooterView(footerView)
            _footerView = footerView
            setExtendingProgressHidden(true)
        }
        _listView?.adapter = _adapter
        _progressBar = findViewById(R.id.frg_order_list_progress_bar) as? ProgressBar
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        handler?.orderListViewDidLoad(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.orderListViewDidUnload()
    }

    override fun onSetListeners() {
        super.onSetListeners()

        findViewById<View>(R.id.frg_order_list_back_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        findViewById<View>(R.id.frg_order_list_add_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                handler?.orderListViewDidAddClick()
            }
        })

        _searchBar?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // A null query is passed on as an empty string, so every change, including
                // clearing the field, triggers a search.
                handler?.orderListViewOnSearch(newText ?: "")
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting only removes focus, since searching already happens on each change.
                _searchBar?.clearFocus()
                return true
            }
        })

        _listView?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view:AbsListView, scrollState:Int) {}

            // totalItemCount includes the header and footer, e.g. 20 items give 22. _preLast keeps
            // repeated onScroll calls at the same end from requesting more than once. Another
            // request comes only after the total grows or orderListViewSet replaces the list.
            override fun onScroll(view:AbsListView, firstVisibleItem: Int, visibleItemCount:Int, totalItemCount: Int) {
                val lastItem = firstVisibleItem + visibleItemCount
                if(lastItem == totalItemCount) {
                    if(_preLast == lastItem) return
                    _preLast = lastItem
                    handler?.orderListViewNeedMore()
                }
            }
        })
        
        // Position is shifted by one because of the header view
        _listView?.setOnItemClickListener { adapterView, view, position, id ->
            handler?.orderListViewDidSelectItem(position - 1)
        }
    }

    override fun dismiss() {
        // Focus leaves the search bar before the base dismiss runs, whether dismiss is called from
        // the back button or elsewhere.
        _searchBar?.clearFocus()
        super.dismiss()
    }

    // Only view, not handler
    private var _searchBar: SearchView? = null
    private var _listView: ListView? = null
    private var _headerView: View? = null
    private var _footerView: View? = null
    private var _progressBar: ProgressBar? = null
    private var _emptyLabel: TextView? = null
    private var _adapter: OrderListAdapter? = null
    /**
     * Holds the lastItem of the last load-more request, and 0 means none since the list was last
     * replaced.
     */
    private var _preLast = 0
    private fun setExtendingProgressHidden(extendingProgressHidden: Boolean) {
        _footerView?.visibility = if (extendingProgressHidden) View.INVISIBLE else View.VISIBLE
    }

    override val orderListViewFragment: DEFragment<DEActivity>
        get() = this

    override fun orderListViewSet(items: List<IOrderListItem>, message: String) {
        // With an empty query the header shows only for two or more items, so a single order hides
        // the search bar. While a query is typed, the header stays visible even with no results.
        _headerView?.visibility = if ((_searchBar?.query ?: "").isEmpty()) {
            if (items.size > 1) View.VISIBLE else View.INVISIBLE
        } else {
            View.VISIBLE
        }

        // An empty message falls back to the default empty-list text, and the label is shown only
        // when items is empty.
        _emptyLabel?.text = if (message.isEmpty()) ADE.getString(R.string.order_list_empty_detail) else message
        _emptyLabel?.visibility = if (items.isNotEmpty()) View.INVISIBLE else View.VISIBLE

        // Resetting _preLast lets the next scroll to the end request more, even if the new list is
        // as long as the old one.
        _preLast = 0
        _adapter?.setAll(items)
    }

    /**
     * Appends without touching the header, the empty label or _preLast, and the larger total
     * re-arms the scroll check.
     */
    override fun orderListViewAdd(items: List<IOrderListItem>) {
        _adapter?.addAll(items)
    }

    override fun orderListViewSetProgressHidden(progressHidden: Boolean) {
        _progressBar?.visibility = if (progressHidden) View.INVISIBLE else View.VISIBLE
    }

    override fun orderListViewSetExtendingProgressHidden(extendingProgressHidden: Boolean) {
        setExtendingProgressHidden(extendingProgressHidden)
    }
}
