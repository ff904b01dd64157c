/*
 * Fills in the geometry of each given feature in the background, writing it onto the feature
 * objects themselves. A cancel check before each feature stops the loop early.
 */
package com.zenvozo.kadastr.core.server.tasks;

import android.os.AsyncTask;

import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.kadastr.core.manager.GeometryLoader;
import com.zenvozo.kadastr.core.models.identify.compounds.Feature;

import java.util.ArrayList;
import java.util.List;

public class LoadGeometryTask extends AsyncTask<Void, Void, List<Geometry>> {

	private final List<Feature> features;
	private final TrackCancel trackCancel;
	
	public LoadGeometryTask(List<Feature> features) {
		this.trackCancel = new TrackCancel();
		this.features = features;
	}

	protected List<Geometry> doInBackground(Void... params) {
		List<Geometry> list = new ArrayList<Geometry>();
		for(int i = 0; i < features.size(); i++){
			if(isCancelled()){
			break;
			}
			// A failure on one feature is dropped so the remaining features are still processed.
			try{
			features.get(i).setGeometry(GeometryLoader.getGeometry(features.get(i)));
			}catch(Exception ex){
			}
		}
		return list;
	}
	
	/**
	 * Cancels the AsyncTask and also signals the held TrackCancel.
	 */
	public void cancelTask(boolean mayInterruptIfRunning){
		super.cancel(mayInterruptIfRunning);
		this.trackCancel.cancel();
	}

}
