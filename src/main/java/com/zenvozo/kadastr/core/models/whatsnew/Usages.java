package com.zenvozo.kadastr.core.models.whatsnew;

import java.util.List;

/**
 * A stored list of what's-new pages (whats_new_preferences); an alert is kept as a one-page list.
 */
public class Usages {

    private List<WhatsNew> whatsNew;

    public List<WhatsNew> getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(List<WhatsNew> whatsNew) {
        this.whatsNew = whatsNew;
    }
}
