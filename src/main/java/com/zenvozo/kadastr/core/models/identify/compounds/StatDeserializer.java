/*
 * Gson deserializer that builds a Stat from a JSON object, storing its members in a HashMap the
 * same way AttrsDeserializer does: nested objects recurse into nested HashMaps and primitives are
 * kept as JSON text.
 */
package com.zenvozo.kadastr.core.models.identify.compounds;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class StatDeserializer implements JsonDeserializer<Stat>  {
    @Override
    public Stat deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

        Stat stat = new Stat();
        HashMap<String, Object> storage = new HashMap<String, Object>();
        Set<Entry<String, JsonElement>> entries = json.getAsJsonObject().entrySet();
        for (Entry<String, JsonElement> entry : entries) {
            parseElements(storage, entry);
        }
        stat.setStorage(storage);
        return stat;
    }
    /**
     * Recursion depth follows the nesting depth of the JSON, and arrays and nulls are dropped at
     * every level.
     */
    private void parseElements(HashMap<String, Object> dictionary, Entry<String, JsonElement> entry) {
        if(entry.getValue().isJsonObject()){
            JsonObject value = entry.getValue().getAsJsonObject();
            HashMap<String, Object> dataInnerDictionary = new HashMap<String, Object>();
            for (Entry<String, JsonElement> innerEntry : value.entrySet()){
                parseElements(dataInnerDictionary, innerEntry);
            }
            dictionary.put(entry.getKey(), dataInnerDictionary);
        }else if(entry.getValue().isJsonPrimitive()){
            // String values keep their JSON quotes, so a value abc is stored with the quote
            // characters around it and consumers must strip them.
            dictionary.put(entry.getKey(), entry.getValue().toString());
        }
    }
    
}
