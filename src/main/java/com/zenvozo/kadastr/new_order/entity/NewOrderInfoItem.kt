/*
 * Read-only, serializable list row that copies its title and detail from one full-info row when it
 * is built.
 */
package com.zenvozo.kadastr.new_order.entity

import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo

import java.io.Serializable

class NewOrderInfoItem(attr: FeatureFullInfo.Row): Serializable, INewOrderViewItem {

    // Свойства
    val title: String = attr.title
    val detail: String = attr.detail

// Методы
    override val newOrderViewItemTitle: String
        get() {
            return this.title
        }
    override val newOrderViewItemDetail: String?
        get() {
            return this.detail
        }
    override var newOrderViewItemIsSelected: Boolean?
        get() {
            // A null selection marks the row as not selectable; the setter below discards any
            // value.
            return null
        }
        set(b) {}

}
