/*
 * Named list group of order rows; the excerpt constructor fills it with template rows under the
 * types title.
 */
package com.zenvozo.kadastr.new_order.entity

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.group.Group
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.core.models.identify.info.Excerpt

class NewOrderViewGroup: Group<INewOrderViewItem> {

    // Инициализация
    constructor(name: String): super(name)
    constructor(excerpt: Excerpt?): this(ADE.getString(R.string.new_order_types_group_title)) {
        var templates = excerpt?.templates ?: arrayListOf()
        var items = templates.map { NewOrderExcerptType(it) }
        // Preselects the first template; with a null or empty excerpt the group stays empty.
        items.firstOrNull()?.isSelected = true
        addAll(items)
    }

}
