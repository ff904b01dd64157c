package com.zenvozo.kadastr.new_order.presenter

import com.zenvozo.kadastr.new_order.entity.NewOrderViewData

/** What the new-order presenter has loaded. */
class NewOrderState {
    var viewData: NewOrderViewData? = null
}
