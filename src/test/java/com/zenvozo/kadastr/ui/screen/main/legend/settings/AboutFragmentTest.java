/*
 * Drives the main screen's legend menu in Robolectric: it opens About and checks its version text,
 * then opens the feedback page and checks the mail intent it starts, then checks the blog link's
 * view intent. Each click is followed by idling the main looper so that fragment transactions run
 * before the next lookup. Each page's closing is checked by the help container holding no fragment
 * afterwards.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About, Feedback and the blog link of the menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void aboutFeedbackAndBlogFromTheMenu() throws Exception {
        // The main screen is built from the intent that the splash step returns for a launcher
        // start, not from an empty intent.
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.frg_legend_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is the about_version resource formatted with this literal, so changing
        // either one breaks the check.
        assertEquals(main.getString(R.string.about_version, "6.4.1"), ((TextView) main.findViewById(R.id.frg_about_version)).getText().toString());
        main.findViewById(R.id.frg_about_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment));

        // feedback: a letter to the makers in the user's mail app
        main.findViewById(R.id.frg_legend_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.frg_feedback_write).performClick();
        // The started intent is a wrapper whose EXTRA_INTENT carries the mail intent, and the
        // mailto URI is built from the feedback_email resource.
        Intent letter = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:" + main.getString(R.string.feedback_email)), letter.getData());
        // Unlike About, feedback is closed through the system back path, which shows that back
        // pops the page off the help container.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment));

        main.findViewById(R.id.frg_legend_blog).performClick();
        // No idle is needed here, because the blog click records its started intent during
        // performClick.
        Intent blog = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, blog.getAction());
        assertEquals(Uri.parse(main.getString(R.string.blog_url)), blog.getData());
    }
}
