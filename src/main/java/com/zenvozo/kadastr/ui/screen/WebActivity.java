/*
 * Shows a web page in a full-screen WebView. The URL comes from the launching intent under
 * INTENT_KEY_URL_TEMPLATE_KEY. onCreate turns on JavaScript, wide-viewport and pinch-zoom settings
 * and wipes history, cache and cookies. It then hands the URL to loadContent, which ties a
 * progress bar to page loading and starts the load once cookies are removed. Back presses step
 * through the WebView's history before the activity closes.
 */
package com.zenvozo.kadastr.ui.screen;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ui.Activity;

public class WebActivity extends Activity {
    public static final String INTENT_KEY_URL_TEMPLATE_KEY = WebActivity.class.getSimpleName() + "intent_key_url_template";
    public static final String INTENT_KEY_IS_CLEAR_COOKIES = WebActivity.class.getSimpleName() + "intent_key_is_clear_cookies";

    private WebView view;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_web);

        view = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);

        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        //очистка кэша
        view.clearHistory();
        view.clearCache(true);
        CookieManager.getInstance().removeAllCookie();

        loadContent(getIntent().getStringExtra(INTENT_KEY_URL_TEMPLATE_KEY));
    }

    private void loadContent(final String url) {
        final int initialProgress = progressBar.getProgress();
        // The bar may already show some progress, so page progress is scaled to fill only the rest
        // of it. With an initial value of 20 the factor is 0.8, and page progress 50 sets the bar
        // to 20 + 40 = 60.
        final double progressKoef = (double) (100 - progressBar.getProgress()) / 100;
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden instead of filled; a later report below 100 makes it
                // visible again.
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(initialProgress + (int) ((double) newProgress * progressKoef));
                }
            }
        });

        final CookieManager instance = CookieManager.getInstance();
        // From Lollipop on, cookie removal is asynchronous, so the URL is loaded in the callback,
        // after removal has finished. Older versions remove synchronously and load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            instance.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    view.loadUrl(url);
                }
            });
        else {
            instance.removeAllCookie();
            view.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Navigation inside the page is undone first; the activity closes only when the WebView
        // has no earlier page.
        if (view.canGoBack())
            view.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
