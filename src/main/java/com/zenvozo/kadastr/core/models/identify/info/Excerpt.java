/*
 * Gson-mapped description of one excerpt entry: a type string, an ObjType and a list of Template
 * entries. templates starts as null and stays null when the JSON has no "templates" key, so
 * callers of getTemplates must handle null.
 */
package com.zenvozo.kadastr.core.models.identify.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Excerpt implements Serializable {
	private static final long serialVersionUID = -6648019852612183548L;
	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("obj_type")
	@Expose
	private ObjType objType;
	@SerializedName("templates")
	@Expose
	private List<Template> templates = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ObjType getObjType() {
		return objType;
	}

	public void setObjType(ObjType objType) {
		this.objType = objType;
	}

	public List<Template> getTemplates() {
		return templates;
	}

	public void setTemplates(List<Template> templates) {
		this.templates = templates;
	}

}
