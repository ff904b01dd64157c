/*
 * Looks up cadastral features at one map point in the background. For each cadastre type whose
 * scale range admits the current map scale, the features are loaded, sorted and collected. Any
 * exception ends the whole run and is returned inside the Result in place of the partial list.
 */
package com.zenvozo.kadastr.core.server.tasks;

import android.os.AsyncTask;

import com.zenvozo.ade.core.Result;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.kadastr.core.manager.IdentifyManager;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult;
import com.zenvozo.kadastr.core.models.identify.compounds.Feature;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;
import com.zenvozo.kadastr.core.models.identify.info.Identify;
import com.zenvozo.kadastr.core.models.identify.info.Kadastrru;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class LoadFeaturesTask extends AsyncTask<Void, Void, Result<ArrayList<LoadFeaturesResult>>> {

private final GeoPoint geoPoint;
private final double scale;	
/**
 * Shared by all instances and filled lazily from the working settings on first use, so once it is
 * set, later changes to those settings are not seen.
 */
public static Kadastrru identify;

public LoadFeaturesTask(GeoPoint geoPoint, double scale) {
		super();
		this.scale = scale;
		this.geoPoint = geoPoint;
	}

protected Result<ArrayList<LoadFeaturesResult>> doInBackground(Void... params) {
		IdentifyManager manager = new IdentifyManager();
		ArrayList<LoadFeaturesResult> storage = new ArrayList<LoadFeaturesResult>();
		LoadFeaturesResult res;
		try{
		for(int i = 0; i < getIdentify().getCadastreTypes().size(); i ++){
			if(isCancelled()){
				break;
			}
		
			Identify identify = getIdentify().getIdentifyByType(getIdentify().getCadastreTypeById(((CadastreType) getIdentify().getCadastreTypes().get(i)).getId()));
			// A layer is queried only when its min scale is 0 or above the current scale and its
			// max scale is below it. For example, min 5000 and max 100 pass at scale 1000 but fail
			// at scale 6000. A non-numeric scale string throws and ends the run.
			if(Double.parseDouble(identify.getMinScale()) == 0 || Double.parseDouble(identify.getMinScale()) > this.scale ){
				if(Double.parseDouble(identify.getMaxScale()) < this.scale){
					res = manager.loadFeatures(geoPoint.x, geoPoint.y, getIdentify().getCadastreTypeByType(identify.getType()));
					if(res != null){
						if(!res.getFeatures().isEmpty())
						storage.add(sortResults(res));
					}
					
				}
			}
		}
		}catch(Exception ex){
			return new Result<ArrayList<LoadFeaturesResult>>(ex);
		}
		return new Result<ArrayList<LoadFeaturesResult>>(storage);
	}

	public Kadastrru getIdentify() {
		if(identify == null){
			identify = SettingsManager.getWorkingIdentify().getKadastrru();	
		}
		return identify;
	}
	
	/**
	 * Sorts the result's own feature list in place by descending sort value, so higher values come
	 * first, then sets the list back on the result.
	 */
	public static LoadFeaturesResult sortResults(LoadFeaturesResult result){
		List<Feature> tmp = result.getFeatures();
		Collections.sort(tmp, new Comparator<Feature>() {
			public int compare(Feature firstFeature, Feature secondFeature) {
				if(firstFeature.getSort() == secondFeature.getSort()) return 0;
			    return  firstFeature.getSort() > secondFeature.getSort() ? -1 : 1;
			}
		});
		result.setFeatures(tmp);
		return result;
	}

}
