/*
 * Holds the order's feature plus two groups: template choices built from the excerpt, and
 * attributes filled in later through apply.
 */
package com.zenvozo.kadastr.new_order.entity

import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.core.models.identify.info.Excerpt

class NewOrderViewData(newEntity: CadastreFeature, types: Excerpt?) {

    // Свойства
    val entity: CadastreFeature = newEntity
    private val _types: Excerpt? = types
    /**
     * Needs _types initialised on the line above; if it were declared after this line, the types
     * getter would read null here.
     */
    private val _typesGroup: NewOrderViewGroup = NewOrderViewGroup(this.types)
    val typesGroup: NewOrderViewGroup get() = _typesGroup
    val attrsGroup: NewOrderViewGroup = NewOrderViewGroup(ADE.getString(R.string.new_order_attrs_group_title))
    val types: Excerpt? get() = _types

    // Методы
    fun apply(fullInfo: ArrayList<NewOrderInfoItem>) {
        attrsGroup.addAll(fullInfo)
    }

}
