/*
 * Builds the order-info screen in two steps. createView makes the fragment with the order already
 * set, and clears saved temporary data first. createViewHandler wires a new presenter, router and
 * interactor around that view and returns the presenter. The view must exist before the handler,
 * because the router takes its fragment from it, and the presenter holds the view only weakly.
 */
package com.zenvozo.kadastr.order_info

import com.zenvozo.kadastr.order_info.interactor.OrderInfoInteractor
import com.zenvozo.kadastr.order_info.presenter.IOrderInfoViewHandler
import com.zenvozo.kadastr.order_info.presenter.OrderInfoPresenter
import com.zenvozo.kadastr.order_info.router.OrderInfoRouter
import com.zenvozo.kadastr.order_info.service.OrderInfoTempService
import com.zenvozo.kadastr.order_info.view.IOrderInfoView
import com.zenvozo.kadastr.order_info.view.OrderInfoFragment
import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.ui.Activity

import java.lang.ref.WeakReference

open class OrderInfoBuilder<DEActivity: Activity>
{
    fun createView(orderInfo: OrderInfo): IOrderInfoView<DEActivity>
    {
        val fragment = OrderInfoFragment<DEActivity>()

        //Удаляем временные данные
        OrderInfoTempService().delete()

        //Устанавливаем заказ
        fragment.orderInfo = orderInfo

        return fragment
    }

    fun createViewHandler(view: IOrderInfoView<DEActivity>): IOrderInfoViewHandler
    {
        val presenter   = OrderInfoPresenter<DEActivity>()
        val router      = OrderInfoRouter<DEActivity>()
        val interactor  = OrderInfoInteractor()

        //Устанавливаем слабую ссылку на представление и компоненты
        presenter.setView(WeakReference(view))
        presenter.setRouter(router)
        presenter.setInteractor(interactor)

        //Настраиваем роутер
        router.fragment = view.getOrderInfoViewFragment()

        return presenter
    }
}
