/*
 * Tracks loading of features from a cache and from a request: each source has a result and a
 * loaded flag, set separately by callers, and the checks below combine them.
 */
package com.zenvozo.kadastr.core.models.identify;

import com.zenvozo.ade.core.Result;

import java.io.Serializable;
import java.util.ArrayList;

public class FullInfoLoadedData implements Serializable {

	private static final long serialVersionUID = 8953630340521577494L;
	private boolean isCacheLoaded = false;
	private boolean isRequestLoaded = false;
	private Result<ArrayList<FeatureResultModel>> loadFeaturesResultCache;
	private Result<ArrayList<FeatureResultModel>> loadFeaturesResultRequest;

	public boolean isCacheLoaded() {
		return isCacheLoaded;
	}

	public void setCacheLoaded(boolean isCacheLoaded) {
		this.isCacheLoaded = isCacheLoaded;
	}

	public boolean isRequestLoaded() {
		return isRequestLoaded;
	}

	public void setRequestLoaded(boolean isRequestLoaded) {
		this.isRequestLoaded = isRequestLoaded;
	}

	public Result<ArrayList<FeatureResultModel>> getLoadFeaturesResultCache() {
		return loadFeaturesResultCache;
	}

	public void setLoadFeaturesResultCache(
			Result<ArrayList<FeatureResultModel>> loadFeaturesResultCache) {
		this.loadFeaturesResultCache = loadFeaturesResultCache;
	}

	public Result<ArrayList<FeatureResultModel>> getLoadFeaturesResultRequest() {
		return loadFeaturesResultRequest;
	}

	public void setLoadFeaturesResultRequest(
			Result<ArrayList<FeatureResultModel>> loadFeaturesResultRequest) {
		this.loadFeaturesResultRequest = loadFeaturesResultRequest;
	}

	/**
	 * Completion depends only on the two flags, not on whether either result has been set.
	 */
	public boolean isAllLoaded() {
		return isCacheLoaded && isRequestLoaded;
	}

	/**
	 * Only the request result decides the error state, so it must be set before this call; errors
	 * in the cached result are not reported here.
	 */
	public boolean isError() {
		if (loadFeaturesResultRequest.isError())
			return true;
		return false;
	}

	/**
	 * True when either result holds a non-empty list, with the cache checked first: an empty
	 * cached list with one requested feature gives true, while null or empty on both sides gives
	 * false.
	 */
	public boolean isDataLoaded() {
		if ((loadFeaturesResultCache == null)
				|| (loadFeaturesResultCache.getData() == null)
				|| (loadFeaturesResultCache.getData().isEmpty())) {
			if ((loadFeaturesResultRequest == null)
					|| (loadFeaturesResultRequest.getData() == null)
					|| (loadFeaturesResultRequest.getData().isEmpty()))
				return false;
		}
		return true;
	}

}
