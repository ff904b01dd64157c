package com.zenvozo.kadastr.ui.screen.main.panel;

import static com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import io.realm.Realm;
import stubserver.CadastreService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The panel's page of a tapped parcel: full info with retry, share, copy, coordinates, route, caption. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void pageShowsFullInfoSharesALinkAndOffersRetry() throws Exception {
        ActivityController<MainActivity> screen = IdentifyTest.open();
        MainActivity main = screen.get();
        IdentifyTest.tap(main, 4186450, 7507650);
        View panel = main.findViewById(R.id.act_main_panel_content);
        await(() -> panel.findViewById(R.id.frg_page_short_content) != null);

        // the header tap opens the panel, which loads the full info: while the server fails, a retry shows
        stand.server.service(CadastreService.class).failing = true;
        panel.findViewById(R.id.frg_page_short_content).performClick();
        await(() -> panel.findViewById(R.id.frg_page_retry_back).getVisibility() == View.VISIBLE);
        stand.server.service(CadastreService.class).failing = false;
        panel.findViewById(R.id.frg_page_retry).performClick();

        // the highlight traces the parcel from the selection service's image: each corner within a pixel (380x480 m at 500x631 px)
        GraphicsManager graphics = main.getMapFragment().getMapView().getGraphicsManager();
        await(() -> graphics.getGraphics().stream().anyMatch(g -> hasCorners(g.getGeometry(), 0.77,
                4186110, 7507210, 4186490, 7507210, 4186490, 7507690, 4186300, 7507690, 4186110, 7507500)));

        // the rows from the templates and dictionaries
        RecyclerView list = panel.findViewById(R.id.frg_page_list_content);
        await(() -> list.getAdapter().getItemCount() > 1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            PanelAdapter.ViewHolder row = (PanelAdapter.ViewHolder) list.getAdapter().createViewHolder(list, 0);
            ((PanelAdapter) list.getAdapter()).onBindViewHolder(row, i);
            rows.add(row.itemDescription.getText() + "=" + row.itemContent.getText());
        }
        assertEquals("[Кадастровый номер=77:01:0001001:1, Кадастровый квартал=77:01:0001001, Адрес=г. Москва, ул. Тверская, д. 1, "
                + "Категория земель=Земли населенных пунктов, Разрешенное использование=Для индивидуального жилищного строительства, "
                + "Площадь=164 350 кв. м, Кадастровая стоимость=25 100 000.5 руб.]", rows.toString());

        // a second tap while the panel is open loads the new object's rows at once
        IdentifyTest.tap(main, 4186700, 7507450);
        await(() -> main.findViewById(R.id.frg_page_list_content) != null && ((RecyclerView) main.findViewById(R.id.frg_page_list_content)).getAdapter().getItemCount() > 1
                && "77:01:0001001:2".equals(((TextView) main.findViewById(R.id.frg_page_cadastre_number)).getText().toString()));
        IdentifyTest.tap(main, 4186450, 7507650);
        await(() -> main.findViewById(R.id.frg_page_list_content) != null && ((RecyclerView) main.findViewById(R.id.frg_page_list_content)).getAdapter().getItemCount() > 1);

        panel.findViewById(R.id.frg_page_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://com.zenvozo.kadastr.app.link/?"));
        assertTrue(text, text.contains("77%3A01%3A0001001%3A1"));

        // a long press copies the number; a tap on the coordinates switches between decimal and DMS
        panel.findViewById(R.id.frg_page_short_content).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("77:01:0001001:1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TextView coordinates = panel.findViewById(R.id.frg_page_coordinates);
        String before = coordinates.getText().toString();
        panel.findViewById(R.id.frg_page_coords).performClick();
        assertTrue(before + " / " + coordinates.getText(), (before + coordinates.getText()).contains("°") && !before.equals(coordinates.getText().toString()));

        // route: the chosen app, with no maps app nor store here, ends in the error toast
        panel.findViewById(R.id.frg_page_coordinates_route).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, new View(main), 0, new StringBuilder(dialog.getItems().get(0)).toString(), false);
        assertEquals(main.getString(R.string.route_choose_app_error), ShadowToast.getTextOfLatestToast());

        // the star makes a favourite, whose caption is edited in place
        panel.findViewById(R.id.frg_page_favorites).performClick();
        EditText caption = panel.findViewById(R.id.frg_page_cadastre_number);
        caption.setText("Дача");
        caption.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "Дача".equals(Realm.getDefaultInstance().where(FavoriteItem.class).equalTo("cadastreNumber", "77:01:0001001:1").findFirst().getCaption()));
        // removed and made again, its caption stays editable
        panel.findViewById(R.id.frg_page_favorites).performClick();
        panel.findViewById(R.id.frg_page_favorites).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, caption.getInputType());

        // pulled up, the pages of the earlier taps (gone) are not told; back collapses the panel;
        // the screen then goes (its state saved) with the panel shown
        main.getPanelHelper().expand();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, main.getPanelHelper().getPanelState());
        screen.pause().stop().saveInstanceState(new Bundle()).destroy();
    }

    /** Whether the geometry has a vertex within the distance of each point (x, y pairs). */
    private static boolean hasCorners(Geometry geometry, double within, double... points) {
        for (int i = 0; i < points.length; i += 2) {
            double x = points[i], y = points[i + 1];
            if (geometry.getParts().stream().flatMap(List::stream).noneMatch(p -> Math.hypot(p.x - x, p.y - y) < within)) {
                return false;
            }
        }
        return true;
    }
}
