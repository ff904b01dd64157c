/*
 * Assembles the new-order screen in two steps: createView makes the fragment for a cadastre
 * feature, then createViewHandler takes that view and wires a presenter, router and interactor
 * around it. The presenter and router hold the view only through weak references, so the caller
 * must keep the view alive itself.
 */
package com.zenvozo.kadastr.new_order

import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.new_order.interactor.NewOrderInteractor
import com.zenvozo.kadastr.new_order.presenter.INewOrderViewHandler
import com.zenvozo.kadastr.new_order.presenter.NewOrderPresenter
import com.zenvozo.kadastr.new_order.router.NewOrderRouter
import com.zenvozo.kadastr.new_order.service.NewOrderTempService
import com.zenvozo.kadastr.new_order.view.INewOrderView
import com.zenvozo.kadastr.new_order.view.NewOrderFragment
import com.zenvozo.kadastr.ui.Activity

import java.lang.ref.WeakReference

class NewOrderBuilder<DEActivity: Activity>() {

    // Методы
    fun createView(entity: CadastreFeature): INewOrderView<DEActivity> {
        val view = NewOrderFragment<DEActivity>()
        view.entity = entity
        // Clears the temp store that the interactor saves to, and reads from when it gets no
        // entity, before the screen starts.
        NewOrderTempService().delete()
        return view
    }

    fun createViewHandler(view: INewOrderView<DEActivity>): INewOrderViewHandler {
        val handler = NewOrderPresenter<DEActivity>()
        val router = NewOrderRouter<DEActivity>()
        val interactor = NewOrderInteractor()
        // Обработчик
        handler.view = WeakReference(view)
        handler.router = router
        handler.interactor = interactor
        // Маршрутизатор
        router.wFragment = WeakReference(view.newOrderViewFragment)
        return handler
    }

}
