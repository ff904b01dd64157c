/*
 * Gson-mapped settings for an identify request: service URLs, scale limits, a lifetime, layer ids
 * and a where-clause pattern. getLayerIds turns the layer list into an int array, and getLayerDefs
 * uses that array to give every layer the same filter built from paramWhere.
 */
package com.zenvozo.kadastr.core.models.identify.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Identify implements Serializable {
	private static final long serialVersionUID = 1497999125182716444L;
	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("minScale")
	@Expose
	private String minScale;
	@SerializedName("maxScale")
	@Expose
	private String maxScale;
	@SerializedName("lifeTime")
	@Expose
	private Integer lifeTime;
	@SerializedName("dpi")
	@Expose
	private Integer dpi;
	@SerializedName("url")
	@Expose
	private String url;
	@SerializedName("layerIds")
	@Expose
	private List<Integer> layerIds = null;
	@SerializedName("displayKeys")
	@Expose
	private List<String> displayKeys = null;
	@SerializedName("urlSelect")
	@Expose
	private String urlSelect;
	@SerializedName("paramWhere")
	@Expose
	private String paramWhere;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMinScale() {
		return minScale;
	}

	public void setMinScale(String minScale) {
		this.minScale = minScale;
	}

	public String getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(String maxScale) {
		this.maxScale = maxScale;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlSelect() {
		return urlSelect;
	}

	public void setUrlSelect(String urlSelect) {
		this.urlSelect = urlSelect;
	}

	public String getParamWhere() {
		return paramWhere;
	}

	/**
	 * Each Integer is unboxed into the array in list order; layerIds must be present, since a
	 * missing JSON key leaves it null.
	 */
	public int[] getLayerIds() {
		int[] ids = new int[layerIds.size()];
		int length = ids.length;
		for (int i = 0; i < length; i++) {
			ids[i] = layerIds.get(i);
		}
		return ids;
	}

	public HashMap<Integer, String> getLayerDefs(String ks_number) {
		HashMap<Integer, String> layerDefs = new HashMap<Integer, String>();
		int[] arr = getLayerIds();
		for (int i = 0; i < arr.length; i++) {
			// paramWhere is a String.format pattern filled with ks_number: a pattern "id='%s'" and
			// number "X" give "id='X'" for each layer id, and duplicate layer ids collapse into
			// one key.
			layerDefs.put(arr[i], String.format(paramWhere, ks_number));
		}
		return layerDefs;
	}

	public Integer getLifeTime() {
		return lifeTime;
	}
}
