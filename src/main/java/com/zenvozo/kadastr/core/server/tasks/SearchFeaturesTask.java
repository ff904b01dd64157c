/*
 * Searches cadastral features by a text query in the background. With a non-zero type, one search
 * runs for that type; otherwise the query runs against every configured cadastre type and the
 * non-null results are collected. An exception aborts the search and is returned inside the
 * Result.
 */
package com.zenvozo.kadastr.core.server.tasks;

import android.os.AsyncTask;

import com.zenvozo.ade.core.Result;
import com.zenvozo.kadastr.core.manager.IdentifyManager;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchFeaturesTask extends AsyncTask<Void, Void, Result<ArrayList<LoadFeaturesResult>>> {
	
	/**
	 * Cached statically on first use, so all instances share the list read from the working
	 * settings.
	 */
	private static List<CadastreType> cadastreTypes;
	
	private String query;
	private final int type;
	private final int skip;
	
	public SearchFeaturesTask(String query) {
		this(query, 0, 0);
	}
	
	public SearchFeaturesTask(String query, int type) {
		this(query, 0, type);
	}

	public SearchFeaturesTask(String query, int skip, int type) {
		super();
		this.query = query;
		this.skip = skip;
		this.type = type;
	}

	@Override
	protected Result<ArrayList<LoadFeaturesResult>> doInBackground(Void... params) {
		IdentifyManager manager = new IdentifyManager();
		ArrayList<LoadFeaturesResult> storage = new ArrayList<>();
		LoadFeaturesResult result;
		if(this.type != 0){
			try {
				result = manager.searchFeatures(query, String.valueOf(type), skip);
				// In this branch the result is added even when it is null.
				storage.add(result);
				
			} catch (Exception ex) {
				return new Result<ArrayList<LoadFeaturesResult>>(ex);
			}
		}else{
			// The whole query must be one to four groups of digits, each followed by a colon. For
			// example, 77:01: becomes 77:01:* for a wildcard match, while 77:01 without the
			// trailing colon is left as is.
			if(query.matches("(\\d+:){1,4}")){
				query = query + "*";
			}
			try {
				for(int i = 0; i < getCadastreTypes().size(); i++){
					if(isCancelled()){
						break;
					}
					result = manager.searchFeatures(query, getCadastreTypes().get(i).getId(), skip);
					if(result != null){
						storage.add(result);	
					}
				}
				
			} catch (Exception ex) {
				return new Result<ArrayList<LoadFeaturesResult>>(ex);
			}
		}
		return new Result<ArrayList<LoadFeaturesResult>>(storage);
	}

	public List<CadastreType> getCadastreTypes() {
		if(cadastreTypes == null){
			cadastreTypes = SettingsManager.getWorkingIdentify().getKadastrru().getCadastreTypes();
		}
			return cadastreTypes;
	}
}
