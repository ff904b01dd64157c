package com.zenvozo.kadastr.new_order.presenter

import com.zenvozo.kadastr.core.main.entity.CadastreFeature

/**
 * Интерфейс для обработки событий слоем вью
 */
interface INewOrderViewHandler {

    /** Событие появления вью */
    fun newOrderViewDidLoad(entity: CadastreFeature?)

    /** Событие нажатия кнопки свершения */
    fun newOrderViewMakeDidClick()

    /** Предупреждение об исчезновении вью */
    fun newOrderViewWillBeDismissed()

    /** Событие разрушения вью */
    fun newOrderViewOnDestroy()
}
