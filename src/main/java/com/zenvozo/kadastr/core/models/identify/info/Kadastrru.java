/*
 * Root of a JSON configuration read by Gson, grouping lists of cadastre types, plans, reports,
 * excerpts, search, identify, highlight and identify-info entries under a version number. The
 * lookup methods join these lists through CadastreType, which pairs an id string with a type name:
 * an id or numeric code finds a type, and a type finds its IdentifyInfo. Each lookup returns the
 * first match and null when none matches.
 */
package com.zenvozo.kadastr.core.models.identify.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Kadastrru implements Serializable {
	private static final long serialVersionUID = 198640240587996819L;
	@SerializedName("version")
	@Expose
	private Integer version;
	@SerializedName("cadastreTypes")
	@Expose
	private List<CadastreType> cadastreTypes = null;
	@SerializedName("plan")
	@Expose
	private List<Plan> plan = null;
	@SerializedName("report")
	@Expose
	private List<Report> report = null;
	@SerializedName("excerpt")
	@Expose
	private List<Excerpt> excerpt = null;
	@SerializedName("search")
	@Expose
	private List<SearchModel> search = null;
	@SerializedName("identify")
	@Expose
	private List<IdentifyModel> identifies = null;
	@SerializedName("highlight")
	@Expose
	private List<HighlightModel> highlight = null;
	@SerializedName("identify_info")
	@Expose
	private List<IdentifyInfo> identifyInfo = null;

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public List<CadastreType> getCadastreTypes() {
		return cadastreTypes;
	}

	public void setCadastreTypes(List<CadastreType> cadastreTypes) {
		this.cadastreTypes = cadastreTypes;
	}

	public List<Plan> getPlan() {
		return plan;
	}

	public void setPlan(List<Plan> plan) {
		this.plan = plan;
	}

	public List<Report> getReport() {
		return report;
	}

	public void setReport(List<Report> report) {
		this.report = report;
	}

	public List<Excerpt> getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(List<Excerpt> excerpt) {
		this.excerpt = excerpt;
	}

	public List<SearchModel> getSearch() {
		return search;
	}

	public List<IdentifyModel> getIdentifies() {
		return identifies;
	}

	public List<HighlightModel> getHighlight() {
		return highlight;
	}

	public List<IdentifyInfo> getIdentifyInfo() {
		return this.identifyInfo;
	}

	/**
	 * Type ids that are present are parsed as decimal integers, and parseInt throws on any other
	 * text; for a code of 2 the first type whose id parses to 2 supplies the type name, and the
	 * first IdentifyInfo with that same type is returned.
	 */
	public IdentifyInfo getIdentifyInfoByType(int code) {
		for (CadastreType ct : cadastreTypes) {
			if (ct.getId() != null && Integer.parseInt(ct.getId()) == code) {
				for (IdentifyInfo info : identifyInfo) {
					if (ct.getType().equals(info.getType()))
						return info;
				}
			}
		}
		return null;
	}

	public String getCadastreTypeById(String id) {
		String type = null;
		for (CadastreType ct : cadastreTypes) {
			if (ct.getId() != null && ct.getId().equals(id)) {
				type = ct.getType();
				break;
			}
		}
		return type;
	}

	/**
	 * Reverse of getCadastreTypeById: maps a type name back to its id string, comparing against
	 * each type's name in list order.
	 */
	public String getCadastreTypeByType(String PKKtype) {
		String id = null;
		for (CadastreType ct : cadastreTypes) {
			if (ct.getType().equals(PKKtype)) {
				id = ct.getId();
				break;
			}
		}
		return id;
	}

}
