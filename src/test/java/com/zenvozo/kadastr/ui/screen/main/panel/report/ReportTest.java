/*
 * Robolectric test of the report panel. It taps a parcel on the map, clicks the right-hand button
 * once it is enabled, and waits until the report list has rows. The rows are then joined into
 * "description=content" lines so that their order can be checked as one string. The latest dialog
 * and the share button show how the screen behaves when no PDF is made.
 */
package com.zenvozo.kadastr.ui.screen.main.panel.report;

import static com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The report of a tapped parcel; the host has no PDF engine, so the "can't create PDF" dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void reportButtonShowsTheReportRowsInPdfOrder() throws Exception {
        MainActivity main = IdentifyTest.openMain();
        IdentifyTest.tap(main, 4186450, 7507650);
        await(() -> main.findViewById(R.id.frg_buttons_right_button) != null && main.findViewById(R.id.frg_buttons_right_button).isEnabled());

        main.findViewById(R.id.frg_buttons_right_button).performClick();
        // Rows are added after the click returns, so the wait lasts until the list view exists and
        // has at least one child.
        await(() -> main.findViewById(R.id.frg_report_list) != null && ((ViewGroup) main.findViewById(R.id.frg_report_list)).getChildCount() > 0);

        ViewGroup list = main.findViewById(R.id.frg_report_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's description and content views are found inside that row, so a row lacking
            // either id fails with a NullPointerException.
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.panel_list_item_description)).getText()).append('=')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.panel_list_item_content)).getText()).append('\n');
        }
        // group 1 (number, quarter, address), then group 2 (category, use, area, cost)
        assertTrue(rows.toString(), rows.toString().startsWith("Кадастровый номер=77:01:0001001:1\nКадастровый квартал=77:01:0001001\nАдрес="));
        assertTrue(rows.toString(), rows.toString().contains("Категория земель=Земли населенных пунктов\n"));
        // getLatestDialog gives the last dialog shown. The cast fails if that dialog is not a
        // MaterialDialog, and its text must be the cant_create_pdf string.
        assertEquals(main.getString(R.string.cant_create_pdf), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // isShown is false when the view or any of its ancestors is not visible, so the share
        // button stays hidden without a PDF.
        assertFalse(main.findViewById(R.id.frg_report_share).isShown());
    }
}
