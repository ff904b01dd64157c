/*
 * Declares the calls a new-order presenter makes on its screen: reach the hosting fragment, which
 * may be null, apply loaded data, toggle two progress indicators and ask for a reload.
 */
package com.zenvozo.kadastr.new_order.view

import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.new_order.entity.NewOrderViewData
import com.zenvozo.kadastr.ui.Activity

/**
 * The new-order screen as its presenter sees it.
 */
interface INewOrderView<DEActivity : Activity> {
    val newOrderViewFragment: DEFragment<DEActivity>?
    fun newOrderViewApply(viewData: NewOrderViewData)
    fun newOrderViewSetExtendingProgressHidden(progressHidden: Boolean)
    fun newOrderViewSetModalProgressHidden(progressHidden: Boolean)
    fun newOrderViewReload()
}
