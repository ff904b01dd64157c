// Stand-in for the Branch SDK (its sessions and links need the Branch servers): a session's
// referring parameters are read from the launch URI itself, its query parameters, plus
// "+clicked_branch_link" (true when there is a URI).
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null)
            instance = new Branch();
        return instance;
    }

    // Null until getAutoInstance has run.
    public static synchronized Branch getInstance() {
        return instance;
    }

    // The listener is answered on the main looper.
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", data != null);
            if (data != null)
                for (String name : data.getQueryParameterNames())
                    params.put(name, data.getQueryParameter(name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        return true;
    }
}
