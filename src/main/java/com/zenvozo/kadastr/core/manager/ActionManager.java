/*
 * Holds deep-link parameters in a string-keyed map, filled either by parsing a JSON parameter
 * string or by createAction, and reads them back as an action. The action is identifying a
 * cadastre object or authorizing with a code. createActionUrl builds a short share link that
 * carries the identify action, the cadastre number and the type string, the same keys the parsing
 * constructor reads back.
 */
package com.zenvozo.kadastr.core.manager;

import android.os.Bundle;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.utils.FeatureParser;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class ActionManager implements Serializable
{
    private static final String AUTH_CODE = "authCode";
    private static final String CADASTRE_ACTION = "KadastrRU_link_action";
    private static final String CADASTRE_NUMBER = "cadastre_number";
    private static final String CADASTRE_TYPE = "cadastre_type";

    private static final String CADASTRE_FEATURE = "cadastre_feature";

    private static final long serialVersionUID = -5334805867058924100L;

    private HashMap<String, Object> parameters;

    public ActionManager()
    {
        this.parameters = new HashMap<>();
    }

    /**
     * Gson fills an Object-valued map with generic values (strings, doubles, nested maps), which
     * is why the getters convert values with toString.
     */
    public ActionManager(String branchParams)
    {
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        parameters = new Gson().fromJson(branchParams, type);
        // An analytics event with the raw parameter string is logged only when the link carries a
        // cadastre number.
        if (parameters.get(CADASTRE_NUMBER) != null)
        {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ADE.getContext());
            Bundle bundle = new Bundle();
            bundle.putSerializable("deep_link", branchParams);
            firebaseAnalytics.logEvent("deep_link_received_link", bundle);
        }
    }

    /**
     * The action key wins over the auth code. For example, a map holding both "identify" and an
     * auth code yields IDENTIFY, and an unknown action value makes find throw.
     */
    public ActionType getActionType()
    {
        if (parameters.get(CADASTRE_ACTION) != null)
            return ActionType.find(parameters.get(CADASTRE_ACTION).toString());
        else if (parameters.get(AUTH_CODE) != null)
            return ActionType.AUTHORIZE;

        return ActionType.EMPTY;
    }

    /**
     * Writes the action, number and type as control parameters and asks the Branch object for a
     * short URL for them, returning whatever getShortUrl gives back.
     */
    public String createActionUrl(CadastreFeature feature)
    {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject();

        LinkProperties linkProperties = new LinkProperties();

        linkProperties.addControlParameter(CADASTRE_ACTION, ActionType.IDENTIFY.value);
        linkProperties.addControlParameter(CADASTRE_NUMBER, feature.getCadastreNumber());
        linkProperties.addControlParameter(CADASTRE_TYPE, FeatureParser.getTypeString(feature));


        return branchUniversalObject.getShortUrl(ADE.getContext(), linkProperties);
    }

    /**
     * Only IDENTIFY is handled: it clears every earlier parameter, including any auth code, and
     * returns this for chaining. Any other type returns null and leaves the map untouched.
     */
    public ActionManager createAction(ActionType type, CadastreFeature feature, boolean addFeature)
    {
        switch (type)
        {
            case IDENTIFY:
                parameters.clear();
                parameters.put(CADASTRE_ACTION, ActionType.IDENTIFY.value);
                parameters.put(CADASTRE_NUMBER, feature.getCadastreNumber());
                parameters.put(CADASTRE_TYPE, FeatureParser.getTypeString(feature));
                if (addFeature)
                    parameters.put(CADASTRE_FEATURE, feature);
                break;
            default:
                return null;
        }
        return this;
    }

    /**
     * Present only when createAction ran with addFeature true.
     */
    public CadastreFeature getFeature()
    {
        if (parameters.get(CADASTRE_FEATURE) != null)
            return (CadastreFeature) parameters.get(CADASTRE_FEATURE);
        return null;
    }

    public String getCadastreNumber()
    {
        if (parameters.get(CADASTRE_NUMBER) != null)
            return parameters.get(CADASTRE_NUMBER).toString();
        return null;
    }

    public String getCadastreType()
    {
        if (parameters.get(CADASTRE_TYPE) != null)
            return parameters.get(CADASTRE_TYPE).toString();
        return null;
    }

    public String getAuthCode()
    {
        Object authCode = parameters.get(AUTH_CODE);
        return authCode == null ? null : authCode.toString();
    }

    public enum ActionType
    {
        IDENTIFY("identify"),
        AUTHORIZE("authorize"),
        EMPTY("");

        public final String value;

        ActionType(String value)
        {
            this.value = value;
        }

        /**
         * A null value maps to EMPTY, as does the empty string. For example, "authorize" gives
         * AUTHORIZE and any unmatched value throws IllegalArgumentException.
         */
        public static ActionType find(String actionType)
        {
            if (actionType == null)
                return EMPTY;
            for (ActionType action: ActionType.values())
                if (action.value.equals(actionType))
                    return action;
            throw new IllegalArgumentException("Unknown type, by specified value: " + actionType);
        }
    }
}
