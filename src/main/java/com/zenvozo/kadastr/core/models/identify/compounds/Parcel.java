/*
 * Gson-mapped holder for the "dates", "geo" and "total" members of a JSON object; geo and total
 * are boxed Integers, so they stay null when their key is absent.
 */
package com.zenvozo.kadastr.core.models.identify.compounds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Parcel implements Serializable {

	private static final long serialVersionUID = 3275677383160175056L;
	@SerializedName("dates")
	@Expose
	private Dates dates;
	@SerializedName("geo")
	@Expose
	private Integer geo;
	@SerializedName("total")
	@Expose
	private Integer total;

	public Dates getDates() {
		return dates;
	}

	public void setDates(Dates dates) {
		this.dates = dates;
	}

	public Integer getGeo() {
		return geo;
	}

	public void setGeo(Integer geo) {
		this.geo = geo;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

}
