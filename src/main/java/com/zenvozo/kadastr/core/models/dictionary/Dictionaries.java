package com.zenvozo.kadastr.core.models.dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * The named dictionaries (cadastreTypeNames, domains...) as nested HashMaps, filled by
 * DictionaryDeserializer.
 */
public class Dictionaries {

    private HashMap<String, Object> storage;

    public Map<String, Object> getStorage() {
        return storage;
    }

    public void setStorage(HashMap<String, Object> storage) {
        this.storage = storage;
    }
}
