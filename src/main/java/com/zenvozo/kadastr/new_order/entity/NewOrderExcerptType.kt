/*
 * Wraps a report template as a selectable list row, titled by the template name and with no
 * detail.
 */
package com.zenvozo.kadastr.new_order.entity

import com.zenvozo.kadastr.core.models.identify.info.Template

class NewOrderExcerptType(newTemplate: Template): INewOrderViewItem {

    // Свойства
    val template = newTemplate
    var isSelected: Boolean = false

    override val newOrderViewItemTitle: String
        get() {
            return template.name
        }
    override val newOrderViewItemDetail: String?
        get() {
            return null
        }
    override var newOrderViewItemIsSelected: Boolean?
        get() {
            return isSelected
        }
        set(value) {
            // Assigning null clears the selection, so the getter never returns null.
            isSelected = value ?: false
        }

}
