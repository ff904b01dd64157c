// Stand-in for the Branch SDK's BranchUniversalObject. With no Branch server to shorten a link,
// getShortUrl gives the long link https://<package>.app.link/?<control parameters>, which the Branch
// stand-in reads back when the app is opened with it.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.util.LinkProperties;

import java.util.Map;

public class BranchUniversalObject {
    public String getShortUrl(Context context, LinkProperties linkProperties) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority(context.getPackageName() + ".app.link").path("/");
        for (Map.Entry<String, String> param : linkProperties.getControlParams().entrySet())
            link.appendQueryParameter(param.getKey(), param.getValue());
        return link.build().toString();
    }
}
