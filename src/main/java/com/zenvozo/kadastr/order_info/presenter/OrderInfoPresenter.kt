/*
 * Turns order-info screen events into calls on an injected interactor and router and on a weakly
 * held view. All three start as null and are set through the setters. Until a setter has run, or
 * once the view is collected, each call on that collaborator is skipped by the safe calls instead
 * of failing.
 */
package com.zenvozo.kadastr.order_info.presenter

import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.order_info.entity.ExcerptFileType
import com.zenvozo.kadastr.order_info.interactor.IOrderInfoInteractor
import com.zenvozo.kadastr.order_info.router.IOrderInfoRouter
import com.zenvozo.kadastr.order_info.view.IOrderInfoView
import com.zenvozo.kadastr.orderlist.entity.CadastreObject
import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

/**
 * Logic of the order-info screen. The view is held weakly.
 */
open class OrderInfoPresenter<DEActivity : Activity> : IOrderInfoViewHandler {
    private var view: WeakReference<IOrderInfoView<DEActivity>>? = null
    private var router: IOrderInfoRouter? = null
    private var interactor: IOrderInfoInteractor? = null

    fun setView(view: WeakReference<IOrderInfoView<DEActivity>>) { this.view = view }
    fun setRouter(router: IOrderInfoRouter) { this.router = router }
    fun setInteractor(interactor: IOrderInfoInteractor) { this.interactor = interactor }

    /** A given order is kept in the temp file; without one (recreated screen) it is read back. */
    override fun orderInfoViewDidLoad(orderInfo: OrderInfo?) {
        // A given order is saved before it is shown, so a later load without an argument reads
        // this same order back.
        if (orderInfo != null) {
            interactor?.orderInfoInteractorSaveTemp(orderInfo)
            view?.get()?.orderInfoViewApply(orderInfo)
            return
        }
        // The loaded order is applied only if the temp copy is not null and the view still exists
        // when the completion runs.
        interactor?.orderInfoInteractorLoadTemp { it?.let { info -> view?.get()?.orderInfoViewApply(info) } }
    }

    override fun orderInfoViewDidLongClickOnGroup(cadastreObject: CadastreObject?) {
        // A null object or a null cadastre number returns here, so neither the copy nor the toast
        // happens.
        val number = cadastreObject?.cadastreNumber ?: return
        interactor?.orderInfoInteractorCopyText(number)
        router?.orderInfoRouterPresentToast(R.string.value_copied)
    }

    override fun orderInfoViewDidSelectExcerptButton(url: String?, type: ExcerptFileType?) {
        // Null and empty links are ignored. The event is logged only when a type is given, but the
        // page opens either way.
        if (url.isNullOrEmpty()) return
        type?.let { view?.get()?.getOrderInfoViewFragment()?.logEvent(it.getEventName()) }
        router?.orderInfoRouterPresent(url)
    }
}
