/*
 * Drives one excerpt order through the main screen: a tap on the map identifies a parcel, the left
 * button opens the order screen, and the make-order button starts the web page for the chosen
 * template. IdentifyTest supplies the opened screen, the tap and the polling await, while the
 * rule's server answers the requests. A temporary file at NewOrderTempService's path must exist
 * while the order screen is open and be gone after back, so the test checks it on both sides.
 */
package com.zenvozo.kadastr.new_order;

import static com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.new_order.service.NewOrderTempService;
import com.zenvozo.kadastr.ui.screen.WebActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Ordering an excerpt of a tapped parcel opens the chosen template's page. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rule.
     */
    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void makeOrderOpensTheTemplatesPageForTheParcel() throws Exception {
        MainActivity main = IdentifyTest.openMain();
        // The tap coordinates go to IdentifyTest.tap as they stand. The left button is polled
        // until it both exists and is enabled, because the identify answer arrives asynchronously.
        IdentifyTest.tap(main, 4186450, 7507650);
        await(() -> main.findViewById(R.id.frg_buttons_left_button) != null && main.findViewById(R.id.frg_buttons_left_button).isEnabled());

        main.findViewById(R.id.frg_buttons_left_button).performClick();
        // the excerpt types of the parcel, then its attributes from the full info
        await(() -> main.findViewById(R.id.frg_new_order_list) != null
                && ((ExpandableListView) main.findViewById(R.id.frg_new_order_list)).getExpandableListAdapter().getGroupCount() == 2
                && ((ExpandableListView) main.findViewById(R.id.frg_new_order_list)).getExpandableListAdapter().getChildrenCount(1) > 0);
        // Group 0 must hold exactly two children. The copy file is checked here, while the order
        // screen is still open.
        ExpandableListView list = main.findViewById(R.id.frg_new_order_list);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(new File(NewOrderTempService.Companion.GetPath()).exists());

        main.findViewById(R.id.new_order_make).performClick();
        // A one-element array lets the lambda keep the intent it polled for, since lambdas capture
        // only effectively final locals. getNextStartedActivity takes the intent off the queue, so
        // it cannot simply be read again.
        Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), page[0].getComponent().getClassName());
        // The expected URL puts the cadastral number and object kind in the query and the
        // messaging token after the hash, so the token is read here to build it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals("https://service.example/order?cad_num=77:01:0001001:1&obj_kind=002001001000#" + token,
                page[0].getStringExtra(WebActivity.INTENT_KEY_URL_TEMPLATE_KEY));

        // back deletes the temporary copy
        main.findViewById(R.id.frg_new_order_back_button).performClick();
        // Polled rather than checked once, because the deletion after back is not awaited
        // synchronously.
        await(() -> !new File(NewOrderTempService.Companion.GetPath()).exists());
    }
}
