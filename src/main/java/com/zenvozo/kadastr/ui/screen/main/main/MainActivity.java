package com.zenvozo.kadastr.ui.screen.main.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.zenvozo.ade.ui.controll.drawer.DrawerHelper;
import com.zenvozo.ade.ui.controll.drawer.IDrawerActivity;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.manager.ActionManager;
import com.zenvozo.kadastr.core.utils.KadastrPanelHelper;
import com.zenvozo.kadastr.ui.Activity;
import com.zenvozo.kadastr.ui.MessagingHandler;
import com.zenvozo.kadastr.ui.screen.main.legend.LegendFragment;
import com.zenvozo.kadastr.ui.screen.main.panel.PanelPager;
import com.zenvozo.kadastr.ui.screen.main.whatsnew.WhatsNewPager;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

/**
 * The main screen: the map, the menu drawer at the end side, the sliding identify panel with its
 * buttons below it, side screens over everything in act_main_help_fragment and the what's-new pages.
 */
@Layout(layoutName = "act_main")
public class MainActivity extends Activity implements IDrawerActivity {

    private FirebaseAnalytics firebaseAnalytics;
    private LoginResultPresenter loginResultPresenter;
    private KadastrPanelHelper panelHelper;
    private DrawerHelper drawerHelper;
    private MapFragment mapFragment;
    private LegendFragment legendFragment;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The fragments use both before their views exist.
        loginResultPresenter = new LoginResultPresenter();
        loginResultPresenter.setActivity(new WeakReference<>(this));
        panelHelper = new KadastrPanelHelper(this, R.id.act_main_panel, R.id.act_main_panel_content);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        // The panel helper locks the menu drawer, so the drawer comes first.
        drawerHelper = new DrawerHelper((DrawerLayout) findViewById(R.id.act_main_drawer));
        panelHelper.onFindViews();
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mapFragment = new MapFragment();
            legendFragment = new LegendFragment();
            // The menu reads the map of its target; the map is added first, so its view is made first.
            legendFragment.setTargetFragment(mapFragment, 0);
            manager.beginTransaction()
                    .add(R.id.act_main_map, mapFragment)
                    .add(R.id.act_main_legend, legendFragment)
                    .add(R.id.act_main_whats_new, new WhatsNewPager(), WhatsNewPager.class.toString())
                    .commit();
        } else {
            mapFragment = (MapFragment) manager.findFragmentById(R.id.act_main_map);
            legendFragment = (LegendFragment) manager.findFragmentById(R.id.act_main_legend);
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        panelHelper.onSetListeners();
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        // a push alert passed on by the splash screen
        MessagingHandler.Companion.handleMainActivityIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MessagingHandler.Companion.handleMainActivityIntent(intent, this);
        // A link that reaches the running app runs its action, as the map's creation does
        if (intent.hasExtra(SplashActivity.KEY_INTENT_DEEP_IDENTIFY_LINK)) {
            ActionManager action = (ActionManager) intent.getSerializableExtra(SplashActivity.KEY_INTENT_DEEP_IDENTIFY_LINK);
            mapFragment.getMapView().post(() -> mapFragment.runAction(action, null));
        }
    }

    /**
     * Back stops a measure, closes the menu, then the top side screen; the panel's back listener
     * collapses or hides it; after that the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (mapFragment.stopMeasure()) {
            return;
        }
        DrawerLayout drawerLayout = drawerHelper.getDrawerLayout();
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return;
        }
        androidx.fragment.app.Fragment sideScreen = getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment);
        if (sideScreen != null) {
            getSupportFragmentManager().beginTransaction().remove(sideScreen).commit();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows an empty identify panel; its view exists on return.
     */
    public PanelPager showPanel() {
        PanelPager panelPager = new PanelPager();
        panelHelper.show(panelPager);
        return panelPager;
    }

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    public LegendFragment getLegendFragment() {
        return legendFragment;
    }

    public KadastrPanelHelper getPanelHelper() {
        return panelHelper;
    }

    @Override
    public DrawerHelper getDrawerHelper() {
        return drawerHelper;
    }

    @Override
    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    @Override
    public LoginResultPresenter getLoginResultPresenter() {
        return loginResultPresenter;
    }
}
