/*
 * Two excerpt kinds, each mapped to its drawable; OrderItem.getType picks one by exact name.
 */
package com.zenvozo.kadastr.orderlist.entity

import com.zenvozo.kadastr.R

enum class ExcerptType() {
    rights, info;

    val imageRid: Int
        get() = when (this) {
            rights -> R.drawable.img_excerpt_type_egrn_transfer_rights
            info -> R.drawable.img_excerpt_type_egrn_object
        }
}
