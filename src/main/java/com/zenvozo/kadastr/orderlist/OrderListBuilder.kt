/*
 * Assembles the order list screen: createView makes the fragment, and createViewHandler takes that
 * view and builds a presenter, router and interactor around it. The presenter is returned as the
 * handler and is the only object that holds the router and interactor.
 */
package com.zenvozo.kadastr.orderlist

import com.zenvozo.kadastr.orderlist.interactor.OrderListInteractor
import com.zenvozo.kadastr.orderlist.presenter.IOrderListViewHandler
import com.zenvozo.kadastr.orderlist.presenter.OrderListPresenter
import com.zenvozo.kadastr.orderlist.router.OrderListRouter
import com.zenvozo.kadastr.orderlist.view.IOrderListView
import com.zenvozo.kadastr.orderlist.view.OrderListFragment
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

class OrderListBuilder<DEActivity : Activity> {
    fun createView(): IOrderListView<DEActivity> {
        return OrderListFragment()
    }

    fun createViewHandler(view: IOrderListView<DEActivity>): IOrderListViewHandler {
        val presenter = OrderListPresenter<DEActivity>()
        val router = OrderListRouter<DEActivity>()
        val interactor = OrderListInteractor()

        // The presenter holds the view only weakly, so the view must be kept alive by whoever owns
        // it.
        presenter.view = WeakReference(view)
        presenter.router = router
        presenter.interactor = interactor
        router.fragment = view.orderListViewFragment

        return presenter
    }

}
