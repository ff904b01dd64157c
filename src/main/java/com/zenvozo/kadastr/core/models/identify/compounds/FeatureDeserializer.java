/*
 * Turns one JSON object into a Feature for Gson. Each array or object member is flattened into a
 * string map, kept in storage under the member's name, and afterwards only the attrs and stat maps
 * are handed to the feature. Because storage is an instance field cleared on every call, one
 * deserializer instance should not read two features at once.
 */
package com.zenvozo.kadastr.core.models.identify.compounds;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FeatureDeserializer implements JsonDeserializer<Feature>{
	
	/**
	 * The parsed entries of the feature being read; cleared at the start of each feature.
	 */
	private HashMap<String,HashMap> storage;
	
	 	public FeatureDeserializer() {
		storage = new HashMap<String,HashMap>();
	}

	public Feature deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		Feature feature = new Feature();
		storage.clear();
		for(Map.Entry<String, JsonElement> elem : json.getAsJsonObject().entrySet()){
			parseElements(elem);
		}
		// The attrs and stat maps go to the feature, with their values as raw JSON text.
		if (storage.get("attrs") != null) {
			Attrs attrs = new Attrs();
			attrs.setStorage(storage.get("attrs"));
			feature.setAttrs(attrs);
		}
		if (storage.get("stat") != null) {
			Stat stat = new Stat();
			stat.setStorage(storage.get("stat"));
			feature.setStat(stat);
		}
		return feature;
	}

	/**
	 * Array members must hold objects with key and value fields: for example
	 * [{"key":"area","value":12}] maps area to 12. All double quotes are removed from the key,
	 * while the value keeps its JSON text, so a string value stays quoted. Non-object array items
	 * and primitive members are skipped, a later duplicate key overwrites an earlier one, and an
	 * item lacking key or value throws NullPointerException.
	 */
	private void parseElements(Map.Entry<String, JsonElement> elem) {
		if(elem.getValue().isJsonArray()){
			JsonArray keys = (elem.getValue()).getAsJsonArray();
			HashMap<String,String>entries = new HashMap<String,String>();
			for(int i = 0; i < keys.size(); i++){
				if(keys.get(i).isJsonObject()){
					entries.put(keys.get(i).getAsJsonObject().get("key").toString().replace("\"", ""), 
							keys.get(i).getAsJsonObject().get("value").toString());
				}
			}
			storage.put(elem.getKey(), entries);
		}else if(elem.getValue().isJsonObject()){
			JsonObject keys = (elem.getValue()).getAsJsonObject();
			HashMap<String,String>entries = new HashMap<String,String>();
			for(Map.Entry<String, JsonElement> item : keys.entrySet()){
				entries.put(item.getKey(), item.getValue().toString());
			}
			storage.put(elem.getKey(), entries);
		}
		
	
	}

}
