package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;
import java.util.List;

/**
 * A report item: the ids of the identify_info properties it shows.
 */
public class Item implements Serializable {

    private List<String> pdfContent;

    public List<String> getPdfContent() {
        return pdfContent;
    }
}
