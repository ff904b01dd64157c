/*
 * Runs the order list screen by loading one OrderListData segment per status filter through the
 * interactor and caching it in OrderListState. Search-filtered items are pushed to a weakly held
 * view. The first load for a filter fetches state.startLimit orders, and reaching the end fetches
 * state.extendLimit more only when the current segment reports hasMore. Searching re-filters the
 * cached items and reaches the network only when no segment exists for the current filter.
 */
package com.zenvozo.kadastr.orderlist.presenter

import android.os.Bundle

import com.zenvozo.kadastr.orderlist.entity.OrderListData
import com.zenvozo.kadastr.orderlist.entity.OrderStatus
import com.zenvozo.kadastr.orderlist.interactor.IOrderListInteractor
import com.zenvozo.kadastr.orderlist.router.IOrderListRouter
import com.zenvozo.kadastr.orderlist.view.IOrderListView
import com.zenvozo.kadastr.ui.Activity

import java.lang.ref.WeakReference

public open class OrderListPresenter<DEActivity : Activity> : IOrderListViewHandler {
    open var interactor : IOrderListInteractor ?= null
    open var router : IOrderListRouter ?= null
    open var view : WeakReference<IOrderListView<DEActivity>> ?= null
    open val state = OrderListState()

    override fun orderListViewDidUnload() {
    }

    open fun loadData() {
        view?.get()?.orderListViewSetProgressHidden(false)
        val status = state.currentFilter
        val searchText = state.searchText
        interactor?.orderListInteractorLoadData(state.startLimit, status) {
            // Ignore results that arrive after the search text or the filter has changed
            if (state.searchText != searchText || state.currentFilter != status)
                return@orderListInteractorLoadData

            // The result replaces any cached segment with the same status, including the null
            // no-filter segment. Loading a status twice therefore replaces its segment instead of
            // adding a duplicate.
            val index = state.segments.indexOfFirst { if (status == null) it.status == null else it.status == status }
            if (index < 0)
                state.segments.add(it)
            else
                state.segments[index] = it

            // Progress is hidden only here, so a stale result that returns early leaves it
            // showing.
            view?.get()?.orderListViewSetProgressHidden(true)
            view?.get()?.orderListViewSet(it.getItems(searchText), it.errorMessage ?: "")
        }
    }

    override fun orderListViewDidLoad(status: OrderStatus ?) {
        state.currentFilter = status
        loadData()
    }

    open fun refresh() {
        // Reloads only when no segment is cached for the current filter. Otherwise the cached
        // items are re-filtered with the current search text.
        val data = state.currentSegment
        if (data == null) {
            loadData()
            return
        }

        view?.get()?.orderListViewSet(data.getItems(state.searchText), data.errorMessage ?: "")
    }

    override fun orderListViewNeedMore() {
        val data = state.currentSegment
        // A null segment and hasMore false both stop here, for example a segment of 60 items after
        // a 100-item request.
        if (data?.hasMore != true)
            return

        view?.get()?.orderListViewSetExtendingProgressHidden(false)
        interactor?.orderListInteractorLoadMore(state.extendLimit, data) { items, message ->
            view?.get()?.orderListViewSetExtendingProgressHidden(true)
            // A page for a segment no longer shown (another filter, or a reload) stays in that
            // segment.
            if (state.currentSegment !== data)
                return@orderListInteractorLoadMore
            if (items.isEmpty()) {
                if ((message ?: "").isNotEmpty())
                    router?.orderListRouterPresentMessage(message!!)
                return@orderListInteractorLoadMore
            }

            // The wrapper only applies the search text to the new page, and only the filtered page
            // is appended to the view.
            val newData = OrderListData()
            newData.items = items
            view?.get()?.orderListViewAdd(newData.getItems(state.searchText))
        }
    }

    override fun orderListViewOnSearch(text: String) {
        state.searchText = text
        refresh()
    }

    override fun orderListViewDidAddClick() {
        view?.get()?.orderListViewFragment?.logEvent("excerpts_new_order")
        router?.orderListRouterPresentCreateOrder()
    }

    override fun orderListViewDidSelectItem(position: Int) {
        // The position indexes the search-filtered list of the current segment, the same list the
        // view was given. Positions past its end do nothing.
        val item = state.getItem(position) ?: return

        val searchText = state.searchText
        if (searchText.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString("text", searchText)
            view?.get()?.orderListViewFragment?.getCastActivity()?.firebaseAnalytics?.logEvent("excerpts_search", bundle)
        }

        view?.get()?.orderListViewFragment?.logEvent("excerpts_click")
        router?.orderListRouterPresentOrder(item)
    }
}
