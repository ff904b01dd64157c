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
	 * Parsed entries build up here for the life of this deserializer. A later top-level key with
	 * the same name replaces the earlier map.
	 */
	private HashMap<String,HashMap> storage;
	
	 	public FeatureDeserializer() {
		storage = new HashMap<String,HashMap>();
	}

	public Feature deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		Feature feature = new Feature();
		for(Map.Entry<String, JsonElement> elem : json.getAsJsonObject().entrySet()){
			parseElements(elem);
		}
		return feature;
	}

	private void parseElements(Map.Entry<String, JsonElement> elem) {
		// Only array and object values are collected. Top-level primitives and nulls are skipped.
		if(elem.getValue().isJsonArray()){
			JsonArray keys = (elem.getValue()).getAsJsonArray();
			HashMap<String,String>tmpStor = new HashMap<String,String>();
			for(int i = 0; i < keys.size(); i++){
				if(keys.get(i).isJsonObject()){
					// Each array element must be an object with "key" and "value". A missing "key"
					// throws NullPointerException. Quotes are stripped from the key, but the value
					// keeps its raw JSON text, quotes included.
					tmpStor.put(keys.get(i).getAsJsonObject().get("key").toString().replace("\"", ""), 
							keys.get(i).getAsJsonObject().get("value").toString());
				}
			}
			storage.put(elem.getKey(), tmpStor);
		}else if(elem.getValue().isJsonObject()){
			JsonObject keys = (elem.getValue()).getAsJsonObject();
			HashMap<String,String>tmpStor = new HashMap<String,String>();
			for(Map.Entry<String, JsonElement> item : keys.entrySet()){
				// Values are stored as raw JSON text, so strings keep their quotes.
				tmpStor.put(item.getKey(), item.getValue().toString());
			}
			storage.put(elem.getKey(), tmpStor);
		}
		
	
	}

}
