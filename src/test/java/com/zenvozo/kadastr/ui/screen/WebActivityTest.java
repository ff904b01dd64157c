/*
 * Opens the web screen from a launch intent whose redirect_url extra names an https page, and
 * checks that its WebView cleared the cache and loaded exactly that URL and that back finishes the
 * screen. It then asks MessagingHandler for the intent of a redirect that is a file URL, which
 * must lead to the main screen.
 */
package com.zenvozo.kadastr.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.MessagingHandler;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page screen, opened by the launcher for a tapped push that carries a page. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void loadsTheGivenPageAndBackCloses() throws Exception {
        // The extras of this launch intent reach WebActivity through the intent that the splash
        // screen's launch returns.
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN).putExtra("redirect_url", "https://example.org/news"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView view = web.findViewById(R.id.web_view);
        assertEquals("https://example.org/news", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).wasClearCacheCalled());

        web.onBackPressed();
        assertTrue(web.isFinishing());

        // a redirect that is no https page opens the main screen instead
        Intent local = MessagingHandler.Companion.createActivityIntent(new Intent().putExtra("redirect_url", "file:///sdcard/Download/news.html"), web);
        assertEquals(MainActivity.class.getName(), local.getComponent().getClassName());
    }
}
