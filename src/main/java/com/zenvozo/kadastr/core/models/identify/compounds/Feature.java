/*
 * Represents one map feature whose attrs, center, extent, sort, type and stat come from JSON
 * through Gson, plus a label, id, geometry and full-info flag filled in through setters. Most
 * lookups read the attribute map from Attrs, whose string values still carry JSON quotes, so each
 * getter strips quote characters. Identity rests on getId, which prefers the "id" attribute over
 * the id given to setId, and both equals and hashCode use it. Through IFeatureSource it also
 * supplies a cadastre number, caption, address and a GeoObjectLoader built from its own values.
 */
package com.zenvozo.kadastr.core.models.identify.compounds;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.kadastr.core.main.entity.FullInfoSource;
import com.zenvozo.kadastr.core.main.entity.GeoObject;
import com.zenvozo.kadastr.core.main.entity.GeoObjectLoader;
import com.zenvozo.kadastr.core.main.entity.IFeatureSource;
import com.zenvozo.kadastr.core.main.service.FavoriteService;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.utils.FeatureParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Feature implements Serializable, IFeatureSource {

	private static final long serialVersionUID = -5702690151608281002L;
	@SerializedName("attrs")
	@Expose
	private Attrs attrs;
	@SerializedName("center")
	@Expose
	private Center center;
	@SerializedName("extent")
	@Expose
	private Extent extent;
	@SerializedName("sort")
	@Expose
	private long sort;
	@SerializedName("type")
	@Expose
	private int type;
	@SerializedName("stat")
	@Expose
	private Stat stat;
	/**
	 * These four fields carry no Gson annotations and are filled through their setters.
	 */
	private String label;
	private String id;
	private Geometry geometry;
	private boolean isFullInformation = false;

	public Attrs getAttrs() {
		return attrs;
	}

	public Center getCenter() {
		return center;
	}

	public Extent getExtent() {
		return extent;
	}

	/**
	 * Cuts the id at its last colon, so an id "a:b:c" gives "a:b"; the id must contain a colon.
	 */
	public String getParentId() {
		String id = getId();
		return id.substring(0, id.lastIndexOf(":"));
	}

	/**
	 * Types 1 and 5 are the numbers of PARCEL and CAPITALCONSTRUCTIONOBJECT in FeatureType.
	 */
	public boolean isKKParent() {
		return (getTypeId() == 1) || (getTypeId() == 5);
	}

	public long getSort() {
		return sort;
	}

	public String getTypeName() {
		return FeatureParser.getType(this);
	}

	public int getTypeId() {
		return type;
	}

	public Stat getStat() {
		return stat;
	}

	/**
	 * For features whose type name is "zouit" the number comes from the "id" attribute, falling
	 * back to "acnum"; for all others it comes from "cn"; a missing map or key yields an empty
	 * string.
	 */
	public String getCadastreNumber() {
		Attrs attrs = getAttrs();
		if (attrs == null)
			return "";
		HashMap<String, Object> _attrs = attrs.getStorage();
		if (_attrs == null)
			return "";

		Object value;
		if ("zouit".equals(getTypeName())) {
			value = _attrs.get("id");
			if (value == null) {
				value = _attrs.get("acnum");
			}
		} else {
			value = _attrs.get("cn");
		}
		if (value == null)
			return "";
		return value.toString().replace("\"", "");
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Once attrs with an "id" are set, that value wins over any id passed to setId.
	 */
	public String getId() {
		if (getAttrs() != null && getAttrs().getStorage().get("id") != null)
			return getAttrs().getStorage().get("id").toString()
					.replace("\"", "");
		else if (id != null) {
			return id;
		}

		return "";
	}

	public String getAddress() {
		if (getAttrs() == null)
			return "";
		if (getAttrs().getStorage().get("address") == null)
			return "";
		return getAttrs().getStorage().get("address").toString()
				.replace("\"", "");
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (getClass() == o.getClass()) {
			// Two features are equal when getId returns the same string, so a feature identified
			// by its attributes and one given only a set id match when the values agree.
			return getId().equals(((Feature) o).getId());
		}
		return false;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * Built from the same getId as equals, so equal features share a hash code.
	 */
	@Override
	public int hashCode() {
		return getId().hashCode() + 1;
	}

	public boolean isFullInfo() {
		return isFullInformation;
	}

	public void setFullInformation(boolean isFullInformation) {
		this.isFullInformation = isFullInformation;
	}

	public void setAttrs(Attrs attrs) {
		this.attrs = attrs;
	}

	public void setCenter(Center center) {
		this.center = center;
	}

	public void setExtent(Extent extent) {
		this.extent = extent;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStat(Stat stat) {
		this.stat = stat;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public enum FeatureType {
		PARCEL(1), CADASTRALQUARTER(2), CADASTRALDISTRICT(3), CADASTRALREGION(
				4), CAPITALCONSTRUCTIONOBJECT(5);

		private final int number;

		FeatureType(int number) {
			this.number = number;
		}

		public int getNumber() {
			return this.number;
		}

	}

	@Override
	public String getFeatureSourceCadastreNumber() {
		return getCadastreNumber();
	}

	@Override
	public String getFeatureSourceCaption() {
		String caption = "";
		// Uses the caption saved for this cadastre number among favorites when it is present and
		// non-empty, otherwise the cadastre number itself.
		FavoriteService favoriteService = new FavoriteService();
		FavoriteItem favorite = favoriteService.getFavoriteItem(getCadastreNumber());
		if ((favorite != null) && (favorite.getCaption() != null)) {
			caption = favorite.getCaption();
		}
		if (caption.isEmpty())
			caption = getCadastreNumber();
		return caption;
	}

	@Override
	public String getFeatureSourceAddress() {
		return getAddress();
	}

	@Override
	public GeoObjectLoader getFeatureSourceGeoObjectLoader() {
		// The loader is seeded with this feature; the GeoObject built from it is applied only when
		// Create returns one, otherwise the loader comes back with just the source and this
		// feature.
		FullInfoSource source = new FullInfoSource(getId(), getCadastreNumber(),
				getTypeName());
		GeoObjectLoader result = new GeoObjectLoader(source);
		result.getPkkFeatures().add(this);
		GeoObject geoObject = GeoObject.Companion.Create(this);
		if (geoObject == null)
			return result;
		result.apply(geoObject);
		return result;
	}

	@Override
	public boolean getFeatureSourceIsLatest() {
		return true;
	}
}
