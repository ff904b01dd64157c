/*
 * Declares what each order-list row supplies for display: a styled title, a status image, date,
 * time and detail texts, and the excerpt images.
 */
package com.zenvozo.kadastr.orderlist.view;

import android.graphics.Bitmap;
import android.text.Spannable;

import java.util.List;

/**
 * One row of the order list.
 */
public interface IOrderListItem {
    Spannable getOrderListItemTitle();

    Bitmap getOrderListItemStatusBitmap();

    String getOrderListItemDateText();

    String getOrderListItemTimeText();

    String getOrderListItemDetailText();

    List<Bitmap> getOrderListItemExcerptBitmaps();
}
