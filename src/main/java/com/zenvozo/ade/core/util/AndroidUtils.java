package com.zenvozo.ade.core.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.zenvozo.ade.core.Result;

/**
 * Intents for common Android actions.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    /** An intent that opens the address in a browser, or an error when it is no web address. */
    public static Result<Intent> openWebsite(String url) {
        if (url == null || !Patterns.WEB_URL.matcher(url).matches()) {
            return new Result<>(new IllegalArgumentException("Invalid website address: " + url));
        }
        return new Result<>(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
