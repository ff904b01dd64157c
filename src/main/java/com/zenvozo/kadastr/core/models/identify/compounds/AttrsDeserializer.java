/*
 * Gson deserializer that turns a JSON object into an Attrs whose storage is a HashMap mirroring
 * that object: nested objects become nested HashMaps built by recursion, and primitive values are
 * kept as their JSON text.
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

public class AttrsDeserializer implements JsonDeserializer<Attrs> {

    @Override
    public Attrs deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

        Attrs attrs = new Attrs();
        Set<Entry<String, JsonElement>> entries = json.getAsJsonObject().entrySet();
        HashMap<String, Object> dataDictionary = new HashMap<String, Object>();

        for (Entry<String, JsonElement> entry : entries) {
            parseElements(dataDictionary, entry);
        }
        attrs.setStorage(dataDictionary);

        return attrs;
    }
    /**
     * Arrays and JSON nulls match neither branch, so those keys are left out of the map at every
     * nesting level.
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
            // toString gives the JSON form, so a string value keeps its quote characters, which is
            // why readers such as Feature strip them; numbers and booleans come through as plain
            // text.
            dictionary.put(entry.getKey(), entry.getValue().toString());
        }
    }  
}
