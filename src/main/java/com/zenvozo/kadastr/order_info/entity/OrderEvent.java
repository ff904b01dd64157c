package com.zenvozo.kadastr.order_info.entity;

import java.util.Calendar;

/**
 * One step of an order's history: its icon, its caption and when it happened.
 */
public class OrderEvent {
    private final int imageRID;
    private final int titleRID;
    private Calendar date;

    public OrderEvent(int imageRID, int titleRID) {
        this.imageRID = imageRID;
        this.titleRID = titleRID;
    }

    public int getImageRID() {
        return imageRID;
    }

    public int getTitleRID() {
        return titleRID;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }
}
