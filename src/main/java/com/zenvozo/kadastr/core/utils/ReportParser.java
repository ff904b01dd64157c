/*
 * Looks up report groups and excerpt templates in the identify configuration, and assembles
 * attribute rows for a cadastre feature. The identify root comes from SettingsManager on first use
 * and is cached in a static field, so every lookup reads the same instance. Group lookups throw
 * IllegalStateException when nothing matches, while getTemplatesByType returns null.
 */
package com.zenvozo.kadastr.core.utils;

import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.identify.info.Excerpt;
import com.zenvozo.kadastr.core.models.identify.info.Group;
import com.zenvozo.kadastr.core.models.identify.info.IdentifyRoot;
import com.zenvozo.kadastr.core.models.identify.info.Report;
import com.zenvozo.kadastr.core.models.main.MainRoot;

import java.util.ArrayList;
import java.util.List;

public class ReportParser {

    private ReportParser() {
    }

    /**
     * Returns the groups of the first report whose type equals the given type.
     */
    public static List<Group> getPdfInformationGroups(String type) throws IllegalStateException {
        for (Report report : getIdentifyRoot().getKadastrru().getReport()) {
            if (report.getType().equals(type)) {
                return report.getGroups();
            }
        }
        //should not be reached
        throw new IllegalStateException("unsupported type");
    }

    /**
     * Searches every report of the given type, not just the first, for a group with the requested
     * pdf order. It throws if none of them has that order.
     */
    public static Group getPdfInformationByOrder(int order, String type) throws IllegalStateException {
        for (Report report : getIdentifyRoot().getKadastrru().getReport()) {
            if (report.getType().equals(type)) {
                for (Group group : report.getGroups()) {
                    if (group.getPdfOrder() == order) {
                        return group;
                    }
                }
            }
        }
        //should not be reached
        throw new IllegalStateException("unsupported type");
    }

    /**
     * The same pdf-order match, limited to the supplied list; an empty list always throws.
     */
    public static Group getPdfInformationByOrderInGroups(int order, ArrayList<Group> groups) throws IllegalStateException {
        for (Group group : groups) {
            if (group.getPdfOrder() == order) {
                return group;
            }
        }
        //should not be reached
        throw new IllegalStateException("unsupported type");
    }

    /**
     * Cached identify configuration, filled on the first call to getIdentifyRoot.
     */
    private static IdentifyRoot identifyRoot;
    private static MainRoot mainRoot;

    private static IdentifyRoot getIdentifyRoot() {
        if (identifyRoot == null) {
            identifyRoot = SettingsManager.getWorkingIdentify();
        }
        return identifyRoot;
    }
    
    /**
     * The rows depend on which source the full info holds. Kru data gives a copy of the stored
     * rows, so callers can change the list without touching the feature. Without kru, pkk data is
     * parsed by FeatureParser using group and type. No full info, or neither source, gives an
     * empty list.
     */
    public static ArrayList<FeatureFullInfo.Row> getAttributesTextInformationStrings(CadastreFeature feature, Group group, int type) {
        FeatureFullInfo fullInfo = feature.getFullInfo();
        if (fullInfo == null) {
            return new ArrayList<>();
        } else {
            if (fullInfo.getKru() != null) {
                return new ArrayList<>(fullInfo.getRows());
            } else {
                if (fullInfo.getPkk() != null) {
                    return FeatureParser.getAttributesTextInformationStrings(fullInfo.getPkk().getFeature(), group, type);
                } else {
                    return new ArrayList<>();
                }
            }
        }
    }

    /**
     * Returns the first excerpt whose type equals the given one, or null. The given type must be
     * non-null, but an excerpt's type may be null.
     */
    public static Excerpt getTemplatesByType(String type) {
        for (Excerpt excerpt : getIdentifyRoot().getKadastrru().getExcerpt()) {
            if (type.equals(excerpt.getType())) {
                return excerpt;
            }
        }
        return null;
    }

}
