/*
 * Handles the order screen's events by coordinating the interactor, router and weakly held view
 * around the viewData kept in state. On load, the interactor supplies view data, which is stored
 * and applied to the view. Full info is then fetched, and once it arrives the view is reloaded. On
 * the order button, the selected excerpt type's template URL goes to the router, with {obj_kind}
 * filled from the entity, loading full info first if the kind is still unknown. Dismissal deletes
 * temp data, and destruction cancels loads for the stored entity.
 */
package com.zenvozo.kadastr.new_order.presenter

import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.new_order.entity.NewOrderExcerptType
import com.zenvozo.kadastr.new_order.interactor.INewOrderInteractor
import com.zenvozo.kadastr.new_order.router.INewOrderRouter
import com.zenvozo.kadastr.new_order.view.INewOrderView
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

/**
 * Класс логики модуля заказа справок
 */
open class NewOrderPresenter<DEActivity : Activity> : INewOrderViewHandler {

    /** Ссылка на вью */
    var view: WeakReference<INewOrderView<DEActivity>>? = null

    /** Ссылка на роутер */
    var router: INewOrderRouter? = null

    /** Ссылка на интерактор */
    var interactor: INewOrderInteractor? = null

    /** Ссылка на состояние */
    val state = NewOrderState()

    override fun newOrderViewDidLoad(entity: CadastreFeature?) {
        interactor?.newOrderInteractorLoadViewData(entity) {
            // Сохранить данные о вью
            state.viewData = it
            // viewData is saved even when null, so a failed load leaves state empty and later
            // clicks return early.
            it ?: return@newOrderInteractorLoadViewData
            // Заполнение вью данными
            view?.get()?.newOrderViewApply(it)
            // The extending progress stays visible until full info arrives; the callback then
            // hides it, passes the result to the stored viewData and reloads the view.
            view?.get()?.newOrderViewSetExtendingProgressHidden(false)
            interactor?.newOrderInteractorLoadFullInfo(it.entity) {
                // Загрузка дополнительной информации
                view?.get()?.newOrderViewSetExtendingProgressHidden(true)
                state.viewData?.apply(it)
                view?.get()?.newOrderViewReload()
            }
        }
    }

    override fun newOrderViewMakeDidClick() {
        val viewData = state.viewData ?: return
        // Тип выбранной справки
        val selectedItem = viewData.typesGroup.all.orEmpty().firstOrNull { it.newOrderViewItemIsSelected == true }
        // Nothing happens when no item is selected or the selected item is not a
        // NewOrderExcerptType.
        val orderType = selectedItem as? NewOrderExcerptType ?: return
        val template = orderType.template ?: return
        val entity = viewData.entity
        // Попытка заполнения обязательных данных в ссылке
        val isExternal = "external_web" == template.view
        // Only URLs containing the {obj_kind} placeholder need the object kind; any other template
        // opens unchanged.
        val needPropertySchemes = template.url.orEmpty().contains("{obj_kind}")
        if (!needPropertySchemes) {
            router?.newOrderRouterPresentTemplate(
                template.url.orEmpty(),
                entity,
                "external_web" == template.view,
                template.isClearCookie,
            )
            return
        }
        // Запрос на доп. информацию, если ее не хватает
        val loadedTypeKey = entity.objectKind.orEmpty()
        // objectKind yields an empty string when no kind matches, so empty means full info must
        // still be loaded.
        if (loadedTypeKey.isNotEmpty()) {
            // Мы имеем все данные - открыть страницу
            val newUrl = template.url.orEmpty().replace("{obj_kind}", loadedTypeKey)
            router?.newOrderRouterPresentTemplate(newUrl, entity, isExternal, template.isClearCookie)
            return
        }
        view?.get()?.newOrderViewSetModalProgressHidden(false)
        // The modal progress blocks input while loading, and the callback re-reads objectKind on
        // the same entity after the load.
        interactor?.newOrderInteractorLoadFullInfo(entity) {
            // Загрузка дополнительной информации
            view?.get()?.newOrderViewSetModalProgressHidden(true)
            // Мы имеем все данные - открыть страницу
            val newLoadedTypeKey = entity.objectKind.orEmpty()
            // If the kind is still empty after loading, no page opens.
            if (newLoadedTypeKey.isEmpty()) return@newOrderInteractorLoadFullInfo
            val newUrl = template.url.orEmpty().replace("{obj_kind}", newLoadedTypeKey)
            router?.newOrderRouterPresentTemplate(newUrl, entity, isExternal, template.isClearCookie)
        }
    }

    override fun newOrderViewWillBeDismissed() {
        interactor?.newOrderInteractorDeleteTemp()
    }

    override fun newOrderViewOnDestroy() {
        interactor?.newOrderInteractorCancelLoads(state.viewData?.entity)
    }
}
