/*
 * Row contract for new-order lists; detail and selection are nullable.
 */
package com.zenvozo.kadastr.new_order.entity

interface INewOrderViewItem {

    // Свойства
    val newOrderViewItemTitle: String
    val newOrderViewItemDetail: String?
    var newOrderViewItemIsSelected: Boolean?

}
