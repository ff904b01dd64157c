/*
 * Turns the dictionaries JSON object into a Dictionaries whose storage mirrors the object tree;
 * deserialize wraps whatever parse builds.
 */
package com.zenvozo.kadastr.core.models.dictionary;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Same rules as AttrsDeserializer: objects become HashMaps, primitives strings that keep their
 * JSON quotes (readers strip them), null and array values are dropped.
 */
public class DictionaryDeserializer implements JsonDeserializer<Dictionaries> {

    @Override
    public Dictionaries deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        Dictionaries dictionaries = new Dictionaries();
        dictionaries.setStorage(parse(json));
        return dictionaries;
    }

    private HashMap<String, Object> parse(JsonElement json) {
        HashMap<String, Object> map = new HashMap<>();
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, so
        // the root must be an object.
        for (Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonObject()) {
                // Recurses once per nesting level, e.g. {"a":{"b":"c"}} becomes a map under "a"
                // holding "b".
                map.put(entry.getKey(), parse(entry.getValue()));
            } else if (entry.getValue().isJsonPrimitive()) {
                // toString gives the primitive's JSON text, e.g. "c" is stored with its quotes and
                // the number 5 as "5".
                map.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return map;
    }
}
