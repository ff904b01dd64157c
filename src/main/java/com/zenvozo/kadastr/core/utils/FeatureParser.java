/*
 * Turns the identify configuration and dictionaries into display rows, type names, sort orders and
 * map-image request strings for cadastre features. The identify root and dictionaries are loaded
 * from SettingsManager on first use and kept in static fields. Both row builders walk the
 * configured properties for the feature's type. For each value they filter it with
 * checkForConditions, resolve its field path with getFieldValue over nested attribute or stat
 * maps, and optionally translate it through a dictionary domain, wrapping it in the configured
 * prefix and suffix. The class also recognises and parses "a, b" coordinate strings in decimal or
 * degree-minute-second form.
 */
package com.zenvozo.kadastr.core.utils;

import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.dictionary.Dictionaries;
import com.zenvozo.kadastr.core.models.identify.compounds.Attrs;
import com.zenvozo.kadastr.core.models.identify.compounds.Extent;
import com.zenvozo.kadastr.core.models.identify.compounds.Feature;
import com.zenvozo.kadastr.core.models.identify.compounds.Stat;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;
import com.zenvozo.kadastr.core.models.identify.info.Group;
import com.zenvozo.kadastr.core.models.identify.info.HighlightModel;
import com.zenvozo.kadastr.core.models.identify.info.IdentifyInfo;
import com.zenvozo.kadastr.core.models.identify.info.IdentifyRoot;
import com.zenvozo.kadastr.core.models.identify.info.Property;
import com.zenvozo.kadastr.core.models.identify.info.Value;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class FeatureParser {
	private FeatureParser() {

	}

	/**
	 * Loaded lazily by getIdentifyRoot; nothing in this class clears it, so every later call
	 * reuses the first loaded value.
	 */
	private static IdentifyRoot identifyRoot;
	/**
	 * Loaded lazily by getDictionary; like identifyRoot, it is never reset here.
	 */
	private static Dictionaries dictionary;

	/**
	 * Returns one row per property of the feature's type, in configured order, or an empty list
	 * when the type has no identify info. Each property's values are concatenated into a single
	 * string, and a property whose string contains the text "null" or is blank is left out.
	 */
	public static ArrayList<FeatureFullInfo.Row> getAttributesStrings(Feature feature) {
		ArrayList<FeatureFullInfo.Row> list = new ArrayList<>();
		IdentifyInfo currentIdentifyInfo = getIdentifyRoot().getKadastrru().getIdentifyInfoByType(feature.getTypeId());
		if (currentIdentifyInfo == null) {
			return list;
		}
		List<Property> properties = currentIdentifyInfo.getProperties();
		for (int i = 0; i < properties.size(); i++) {

			StringBuilder stringBuilder = new StringBuilder();
			for (int j = 0; j < properties.get(i).getValue().size(); j++) {
				// A value whose condition fails adds nothing, including its prefix and suffix.
				if (checkForConditions(feature, properties.get(i).getValue().get(j))) {
					String field = getFieldValue(feature, properties.get(i).getValue().get(j).getField());
					if (field != null) {
						field = field.replace("\"", "");
					}

					if (properties.get(i).getValue().get(j).getPrefix() != null) {
						stringBuilder.append(properties.get(i).getValue().get(j).getPrefix());
					}
					if (properties.get(i).getValue().get(j).getDomain() != null) {
						// A domain value is translated through the dictionary map of that name. If
						// the entry is not a HashMap, nothing is added for the field, but the
						// prefix and suffix still are. A key missing from the map appends the text
						// "null", which drops the whole property at the check below.
						if (getDictionary().getStorage().get(properties.get(i).getValue().get(j).getDomain()) instanceof HashMap) {
							stringBuilder.append(((HashMap) getDictionary().getStorage()
							        .get(properties.get(i).getValue().get(j).getDomain()))
							        .get(field));
						}
					} else {
						// Area and cadastral cost values are regrouped with a space, so
						// "1234567.5" becomes "1 234 567.5". The default NumberFormat keeps at
						// most three fraction digits, so "12.3456" becomes "12.346".
						if (properties.get(i).getName().toLowerCase().equals("площадь")
						        || properties.get(i).getName().toLowerCase().equals("кадастровая стоимость")) {
							if (isNumeric(field)) {
								DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
								DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
								symbols.setGroupingSeparator(' ');
								formatter.setDecimalFormatSymbols(symbols);
								field = formatter.format(Double.parseDouble(field));
							}
						}
						stringBuilder.append(field);
					}
					if (properties.get(i).getValue().get(j).getSuffix() != null) {
						stringBuilder.append(properties.get(i).getValue().get(j).getSuffix());
					}
				}
			}
			if (stringBuilder.toString().contains("null") || stringBuilder.toString().matches("^\\s*$")) {
				continue;
			}
			String name = properties.get(i).getName();
			// Quotes are removed before backslashes become quotes, so only backslash-marked quotes
			// survive: a\b becomes a"b.
			String value = stringBuilder.toString().replace("\"", "").replace("\\", "\"");
			String id = properties.get(i).getId();
			list.add(new FeatureFullInfo.Row(name, value, id));
		}
		return list;
	}

	/**
	 * Returns the select URL of the first highlight entry whose type equals the key. Throws
	 * IllegalStateException when none matches.
	 */
	public static String getSelectionMapServiceByFeatureType(String featureTypeKey) {
		for (HighlightModel highlightModel : getIdentifyRoot().getKadastrru().getHighlight()) {
			if (highlightModel.getType().equals(featureTypeKey)) {
				return highlightModel.getUrlSelect();
			}
		}
		throw new IllegalStateException("unsupported url");
	}

	private static IdentifyRoot getIdentifyRoot() {
		if (identifyRoot == null) {
			identifyRoot = SettingsManager.getWorkingIdentify();
		}
		return identifyRoot;
	}

	/**
	 * For "feature.attrs.a.b" the prefix is removed and keys a then b are walked through the
	 * nested maps. Returns "" when the path contains neither prefix or when that part of the
	 * feature is null. It may return null from findFinalStringInHashMap.
	 */
	public static String getFieldValue(Feature feature, String fieldPath) {
		Attrs featureAttr = feature.getAttrs();
		Stat featureStat = feature.getStat();
		String fieldValue = "";

		if (fieldPath.contains("feature.attrs.") && featureAttr != null) {

			String fieldPathArray[] = fieldPath.replace("feature.attrs.", "").split("\\.");
			fieldValue = findFinalStringInHashMap(featureAttr.getStorage(), fieldPathArray);

		} else if (fieldPath.contains("feature.stat.") && featureStat != null) {

			String fieldPathArray[] = fieldPath.replace("feature.stat.", "").split("\\.");
			fieldValue = findFinalStringInHashMap(featureStat.getStorage(), fieldPathArray);
		}
		return fieldValue;
	}

	/**
	 * Returns the first value on the path that is not a map, cast to String, so an absent key
	 * gives null. If every key leads to a map, it returns null. A value that is neither a String
	 * nor a map throws ClassCastException.
	 */
	private static String findFinalStringInHashMap(HashMap map, String[] fieldPath) {
		for (String key : fieldPath) {
			if (!(map.get(key) instanceof HashMap)) {
				return (String) map.get(key);
			}
			map = (HashMap) map.get(key);
		}
		return null;
	}

	/**
	 * Uses the first type with this name and a non-null id, parsed as an int. A non-numeric id
	 * throws NumberFormatException, and no match throws IllegalStateException.
	 */
	public static int getFeatureTypeByName(String typeName) {
		for (CadastreType cadastreType : getIdentifyRoot().getKadastrru().getCadastreTypes()) {
			if (cadastreType.getType().equals(typeName) && cadastreType.getId() != null) {
				return Integer.parseInt(cadastreType.getId());
			}
		}
		throw new IllegalStateException("unsupported type");
	}

	/**
	 * Same pipeline as getAttributesStrings, without number grouping. It keeps only properties
	 * whose id is listed in the pdf content of the group item at itemPosition. A position outside
	 * the items list throws IndexOutOfBoundsException.
	 */
	public static ArrayList<FeatureFullInfo.Row> getAttributesTextInformationStrings(
	        Feature feature, Group group, int itemPosition) {
		IdentifyInfo identifyInfo = getIdentifyRoot().getKadastrru().getIdentifyInfoByType(feature.getTypeId());
		if (identifyInfo == null) {
			return new ArrayList<>();
		}
		List<Property> properties = identifyInfo.getProperties();

		List<String> requestedProperties = group.getItems().get(itemPosition).getPdfContent();
		ArrayList<FeatureFullInfo.Row> list = new ArrayList<>();
		for (int i = 0; i < properties.size(); i++) {
			StringBuilder stringBuilder = new StringBuilder();
			if (!requestedProperties.contains(properties.get(i).getId())) {
				continue;
			}

			for (int j = 0; j < properties.get(i).getValue().size(); j++) {
				if (checkForConditions(feature, properties.get(i).getValue().get(j))) {
					String field = getFieldValue(feature, properties.get(i).getValue().get(j).getField());
					if (field != null) {
						field = field.replace("\"", "");
					}

					if (properties.get(i).getValue().get(j).getPrefix() != null) {
						stringBuilder.append(properties.get(i).getValue().get(j).getPrefix());
					}
					if (properties.get(i).getValue().get(j).getDomain() != null) {
						if (getDictionary().getStorage().get(properties.get(i).getValue().get(j).getDomain()) instanceof HashMap) {
							stringBuilder.append(((HashMap) getDictionary().getStorage()
							        .get(properties.get(i).getValue().get(j).getDomain()))
							        .get(field));
						}
					} else {
						stringBuilder.append(field);
					}
					if (properties.get(i).getValue().get(j).getSuffix() != null) {
						stringBuilder.append(properties.get(i).getValue().get(j).getSuffix());
					}
				}
			}
			if (stringBuilder.toString().contains("null") || stringBuilder.toString().matches("^\\s*$")) {
				continue;
			}
			String name = properties.get(i).getName();
			String value = stringBuilder.toString().replace("\"", "").replace("\\", "\"");
			String id = properties.get(i).getId();
			list.add(new FeatureFullInfo.Row(name, value, id));
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static String getSectionString(final CadastreFeature cadastreFeature) {
		// Looks up the feature's type key in the section-name dictionary and strips quotes.
		// Returns "" when the key is absent.
		String section = ((Map<String, String>) getDictionary().getStorage()
		        .get("cadastreTypeSectionNames")).get(cadastreFeature.getCadastreTypeKey());
		return section != null ? section.replace("\"", "") : "";
	}

	@SuppressWarnings("unchecked")
	public static String getTypeString(final CadastreFeature cadastreFeature) {
		String type = ((Map<String, String>) getDictionary().getStorage()
		        .get("cadastreTypeNames")).get(cadastreFeature.getCadastreTypeKey());
		return type != null ? type.replace("\"", "") : "";
	}

	@SuppressWarnings("unchecked")
	public static String getTypeString(final int typeId) {
		String type = ((Map<String, String>) getDictionary().getStorage()
		        .get("cadastreTypeNames"))
		                .get(getIdentifyRoot().getKadastrru().getCadastreTypeById(String.valueOf(typeId)));
		return type != null ? type.replace("\"", "") : "";
	}

	private static Dictionaries getDictionary() {
		if (dictionary == null) {
			dictionary = SettingsManager.getWorkingDictionary().getKadastrru().getDictionaries();
		}
		return dictionary;
	}

	@SuppressWarnings("unchecked")
	public static String getShortTypeString(final CadastreFeature cadastreFeature) {
		String shortType = ((Map<String, String>) getDictionary().getStorage()
		        .get("cadastreTypeShortNames")).get(cadastreFeature.getCadastreTypeKey());
		return shortType != null ? shortType.replace("\"", "") : "";
	}

	public static String getType(Feature feature) {
		String typeName =
		        getIdentifyRoot().getKadastrru().getCadastreTypeById(String.valueOf(feature.getTypeId()));
		return typeName != null ? typeName.replace("\"", "") : "";
	}

	/**
	 * After quotes are stripped, accepts only unsigned digits with an optional fraction: "12" and
	 * "12.5" pass, while "-3", ".5" and "1e5" do not.
	 */
	private static boolean isNumeric(String value) {
		if (value != null) {
			value = value.replace("\"", "");
			if (value == null || !value.matches("\\d+(\\.\\d+)?")) {
				return false;
			} else {
				return true;
			}

		}
		return false;
	}

	private static boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * A value with no condition, or with a condition type other than these four, always passes.
	 * The empty checks compare against null only, so a field that resolves to "" counts as not
	 * empty.
	 */
	private static boolean checkForConditions(Feature feature, Value value) {
		if (value.getCondition() != null) {
			if (value.getCondition().getType().equals("is_not_empty")) {
				if (getFieldValue(feature, value.getCondition().getField()) == null) {
					return false;
				}
			}
			if (value.getCondition().getType().equals("is_empty")) {
				if (getFieldValue(feature, value.getCondition().getField()) != null) {
					return false;
				}
			}
			if (value.getCondition().getType().equals("is_not_number")) {
				if (isNumeric(getFieldValue(feature, value.getCondition().getField()))) {
					return false;
				}
			}
			if (value.getCondition().getType().equals("is_number")) {
				if (!isNumeric(getFieldValue(feature, value.getCondition().getField()))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The position of the feature's type in the configured type list serves as its order. An
	 * unknown type throws IllegalStateException.
	 */
	public static int getFeatureOrder(CadastreFeature fullInfoFromFeature) {
		List<CadastreType> cadastreTypes = getIdentifyRoot().getKadastrru().getCadastreTypes();
		for (int i = 0; i < cadastreTypes.size(); i++) {
			if (cadastreTypes.get(i).getType().equals(fullInfoFromFeature.getCadastreTypeKey())) {
				return i;
			}
		}
		throw new IllegalStateException("unsupported type");
	}

	/**
	 * Returns now plus the type's lifetime in seconds, or simply now for an unknown type name.
	 */
	public static Date getFavoritesUpdateTimeByTypeName(String typeName) {
		DateTime dateTime = new DateTime();
		for (CadastreType cadastreType : getIdentifyRoot().getKadastrru().getCadastreTypes()) {
			if (cadastreType.getType().equals(typeName)) {
				return dateTime.plusSeconds(cadastreType.getLifeTime()).toDate();
			}
		}
		return dateTime.plusSeconds(0).toDate();
	}

	/**
	 * Splits only on comma plus space, so "55.75, 37.61" passes but "55.75,37.61" yields one part
	 * and fails. If the first part contains an apostrophe, the string is accepted without further
	 * checks. Otherwise both parts must be optionally signed decimals.
	 */
	public static boolean isCoord(String s) {
		String values[] = s.split(", ");
		if (values.length != 2) {
			return false;
		}
		if (isDegrees(values[0])) {
			return true;
		}
		for (int i = 0; i < values.length; i++) {
			Pattern p = Pattern.compile("^[-+]?\\d+(\\.{0,1}(\\d+?))?$");
			Matcher m = p.matcher(values[i]);
			if (!m.matches()) {
				return false;
			}
		}
		return true;
	}

	private static boolean isDegrees(String s) {
		return s.contains("'");
	}

	/**
	 * Returns null unless there are exactly two parts. Decimal parts go through
	 * Double.parseDouble, which throws on malformed text.
	 */
	public static double[] getCoord(String s) {
		String values[] = s.split(", ");
		if (values.length != 2) {
			return null;
		}
		double result[] = new double[2];
		for (int i = 0; i < values.length; i++) {
			if (isDegrees(values[i])) {
				result[i] = parseDegrees(values[i]);
			} else {
				result[i] = Double.parseDouble(values[i]);
			}
		}
		return result;
	}

	/**
	 * Accepts a comma as the decimal separator, and unparsable text yields 0.
	 */
	private static double parseSeconds(String s) {
		s = s.replace(",", ".");
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Expects a degree sign, then an apostrophe, then a double quote. For example, 55°45'30" gives
	 * 55 + 45/60 + 30/3600 = 55.758333. A missing marker makes indexOf return -1, and substring
	 * then throws.
	 */
	private static double parseDegrees(String value) {
		String grad = value.substring(0, value.indexOf(0x00B0));
		String min = value.substring(value.indexOf(0x00B0) + 1, value.indexOf("'"));
		String sec = value.substring(value.indexOf("'") + 1, value.indexOf("\""));
		return Double.parseDouble(grad) + Double.parseDouble(min) / 60 + parseSeconds(sec) / 3600;
	}

	/**
	 * The bounding box comes from the feature extent, or stays empty when the extent is null. The
	 * layer definitions restrict layers 0 to 3 to this feature's id.
	 */
	public static String createUrl(Feature feature) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(
		        "http://pkk5.rosreestr.ru/arcgis/rest/services/Cadastre/CadastreOriginal/MapServer/export?");
		stringBuilder.append("dpi=300&");
		stringBuilder.append("transparent=true&");
		stringBuilder.append("format=png8&");
		stringBuilder.append("layers=show:0,1,2,3,4&");
		stringBuilder.append("bbox=");
		Extent extent = feature.getExtent();
		if (extent != null) {
			stringBuilder.append(extent.getXmin());
			stringBuilder.append(",");
			stringBuilder.append(extent.getYmin());
			stringBuilder.append(",");
			stringBuilder.append(extent.getXmax());
			stringBuilder.append(",");
			stringBuilder.append(extent.getYmax());
		}
		stringBuilder.append("&");
		stringBuilder.append("bboxSR=102100&");
		stringBuilder.append("imageSR=102100&");
		stringBuilder.append("size=768,1024&");
		stringBuilder.append("layerDefs=");
		stringBuilder.append("{\"0\":\"ID = ");
		stringBuilder.append("'");

		stringBuilder.append(feature.getId());
		stringBuilder.append("'\",\"1\":\"ID = ");
		stringBuilder.append("'");
		stringBuilder.append(feature.getId());
		stringBuilder.append("'\",\"2\":\"ID = ");
		stringBuilder.append("'");
		stringBuilder.append(feature.getId());
		stringBuilder.append("'\",\"3\":\"ID = ");
		stringBuilder.append("'");
		stringBuilder.append(feature.getId());
		stringBuilder.append("'\"}&");
		stringBuilder.append("f=image");
		return stringBuilder.toString();
	}


	/**
	 * Like createUrl, but it restricts layers 0 to 4 by id and reads the extent without a null
	 * check, so a feature without an extent throws NullPointerException.
	 */
	public static String createUrlParent(Feature feature) {
		StringBuilder stringBuilder = new StringBuilder();
		Extent extent = feature.getExtent();

		stringBuilder.append(
		        "http://pkk5.rosreestr.ru/arcgis/rest/services/Cadastre/CadastreOriginal/MapServer/export?");
		stringBuilder.append("dpi=300&");
		stringBuilder.append("transparent=true&");
		stringBuilder.append("format=png8&");
		stringBuilder.append("layers=show:0,1,2,3,4&");
		stringBuilder.append("bbox=");
		stringBuilder.append(extent.getXmin());
		stringBuilder.append(",");
		stringBuilder.append(extent.getYmin());
		stringBuilder.append(",");
		stringBuilder.append(extent.getXmax());
		stringBuilder.append(",");
		stringBuilder.append(extent.getYmax());
		stringBuilder.append("&");
		stringBuilder.append("bboxSR=102100&");
		stringBuilder.append("imageSR=102100&");
		stringBuilder.append("size=768,1024&");
		stringBuilder.append("layerDefs=");
		stringBuilder.append("{\"0\":\"ID = ");
		stringBuilder.append("'");
		stringBuilder.append(feature.getId());
		stringBuilder.append("'\",\"1\":\"ID = ");
		stringBuilder.append("'");
		stringBuilder.append(feature.getId());
		stringBuilder.append("'\",\"2\":\"ID = ");
		stringBuilder.append("'");
		stringBuilder.append(feature.getId());
		stringBuilder.append("'\",\"3\":\"ID = ");
		stringBuilder.append("'");
		stringBuilder.append(feature.getId());
		stringBuilder.append("'\",\"4\":\"ID = ");
		stringBuilder.append("'");
		stringBuilder.append(feature.getId());
		stringBuilder.append("'\"}&");
		stringBuilder.append("f=image");

		return stringBuilder.toString();
	}
}
