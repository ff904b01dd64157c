package com.zenvozo.kadastr.core.models.identify.compounds;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The attributes of a PKK feature as nested maps (filled by AttrsDeserializer).
 */
public class Attrs implements Serializable {

    private HashMap<String, Object> storage;

    public HashMap<String, Object> getStorage() {
        return storage;
    }

    public void setStorage(HashMap<String, Object> storage) {
        this.storage = storage;
    }
}
