package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;
import java.util.List;

/**
 * A report group: its place in the PDF and its items.
 */
public class Group implements Serializable {

    private int pdfOrder;

    private List<Item> items;

    public int getPdfOrder() {
        return pdfOrder;
    }

    public List<Item> getItems() {
        return items;
    }
}
