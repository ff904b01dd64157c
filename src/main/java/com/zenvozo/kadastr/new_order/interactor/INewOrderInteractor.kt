/*
 * Data operations for the new-order screen: load view data or full info through completion
 * callbacks, cancel pending loads, and drop the temporarily stored feature.
 */
package com.zenvozo.kadastr.new_order.interactor

import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.new_order.entity.NewOrderInfoItem
import com.zenvozo.kadastr.new_order.entity.NewOrderViewData

interface INewOrderInteractor {

    // Методы
    fun newOrderInteractorLoadViewData(entity: CadastreFeature?, completion: (NewOrderViewData?) -> Unit)
    fun newOrderInteractorLoadFullInfo(entity: CadastreFeature, completion: (ArrayList<NewOrderInfoItem>) -> Unit)
    fun newOrderInteractorCancelLoads(entity: CadastreFeature?)
    fun newOrderInteractorDeleteTemp()
}
