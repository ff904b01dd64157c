/*
 * Draws a same-size copy of the bitmap that keeps only the pixels inside a rounded rectangle and
 * leaves the rest transparent.
 */
@file:JvmName("AccountFragmentKt")

package com.zenvozo.kadastr.account.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

fun Bitmap.getRoundedCornerBitmap(radius: Int, rect: Rect): Bitmap {
    val output = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)

    val paint = Paint()
    val rectF = RectF(rect)
    val roundRadius = radius.toFloat()

    paint.isAntiAlias = true
    // The canvas is cleared to transparent and then the rounded mask is painted. SRC_IN keeps the
    // source bitmap only where the mask has alpha.
    canvas.drawARGB(0, 0, 0, 0)
    paint.setColor(-12434878)
    canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint)
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(this, rect, rect, paint)
    return output
}
