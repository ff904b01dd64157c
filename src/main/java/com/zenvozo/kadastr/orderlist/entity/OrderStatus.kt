/*
 * Defines order statuses with a ranking number, a localized caption and an optional icon. Each
 * caption and icon is looked up through ADE.getString or ADE.getBitmap on every read.
 */
package com.zenvozo.kadastr.orderlist.entity

import android.graphics.Bitmap

import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R

enum class OrderStatus {
    Ready,
    Paid,
    InProgress,
    New,
    Error,
    Unknown;

    /**
     * A higher number ranks higher, from Ready at 5 down to New at 0. Paid (1) ranks below
     * InProgress (2), and Unknown (3) ranks above both.
     */
    val priority : Int
        get() = when (this) {
            Ready -> 5
            InProgress -> 2
            New -> 0
            Paid -> 1
            Unknown -> 3
            Error -> 4
        }

    val caption: String
        get() = when (this) {
            Ready ->  ADE.getString(R.string.order_status_ready)
            New -> ADE.getString(R.string.order_status_new)
            // InProgress and Paid share a caption and an icon, so the two look the same. Unknown
            // has an empty caption and no image.
            InProgress, Paid ->ADE.getString(R.string.order_status_in_progress)
            Unknown -> ""
            Error -> ADE.getString(R.string.order_status_error)
        }

    val image: Bitmap?
        get() = when (this) {
            Ready -> ADE.getBitmap(R.drawable.img_order_status_ready)
            New -> ADE.getBitmap(R.drawable.img_order_status_new)
            InProgress, Paid -> ADE.getBitmap(R.drawable.img_order_status_in_progress)
            Unknown -> null
            Error -> ADE.getBitmap(R.drawable.img_order_status_error)
        }
}
