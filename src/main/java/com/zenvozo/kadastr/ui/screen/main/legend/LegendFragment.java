/*
 * Drives the side-menu drawer of the main screen. It shows an account header and opens menu
 * screens (layers, favorites, feedback, about, login, account or order list) in the main
 * activity's help container with a slide animation. It also starts the settings activity and opens
 * the blog in a browser, logging most clicks to the activity's Firebase Analytics. While its view
 * exists, it listens for connectivity changes and asks not-yet-loaded, undisposed layers of the
 * target MapFragment's MapView to load. It must run inside MainActivity with a MapFragment as its
 * target.
 */
package com.zenvozo.kadastr.ui.screen.main.legend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentTransaction;

import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.util.AndroidUtils;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.gesture.DispatchGestureListener;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.screen.event.dispatch.DispatchEvent;
import com.zenvozo.ade.ui.screen.event.dispatch.OnDispatchListener;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.account.AccountBuilder;
import com.zenvozo.kadastr.account.decommon.DEFragment;
import com.zenvozo.kadastr.account.entity.AccountEntity;
import com.zenvozo.kadastr.account.view.AccountFragment;
import com.zenvozo.kadastr.login.service.AccountService;
import com.zenvozo.kadastr.login.view.LoginFragment;
import com.zenvozo.kadastr.orderlist.OrderListBuilder;
import com.zenvozo.kadastr.ui.screen.main.legend.favorites.FavoritesFragment;
import com.zenvozo.kadastr.ui.screen.main.legend.feedback.FeedbackFragment;
import com.zenvozo.kadastr.ui.screen.main.legend.layers.LayersFragment;
import com.zenvozo.kadastr.ui.screen.main.legend.settings.AboutFragment;
import com.zenvozo.kadastr.ui.screen.main.legend.settings.SettingsActivity;
import com.zenvozo.kadastr.ui.screen.main.main.LoginContextType;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MapFragment;
import com.zenvozo.web_utils.util.WebUtils;

@Layout(layoutName = "frg_legend")
public class LegendFragment extends Fragment<MainActivity> implements OnDispatchListener {
    /**
     * Menu rows, looked up in onFindViews and each given a click handler in onSetListeners.
     */
    private RelativeLayout layersButtonLayout, favoritesButtonLayout,
            feedbackButtonLayout, settingsButtonLayout, blogButtonLayout, accountLayout, aboutLayout;
    /**
     * Borrowed from the target MapFragment; the connectivity receiver and getScale read it.
     */
    private MapView mapView;
    private GestureDetectorCompat gestureDetector;
    /**
     * Held so the same instance can be unregistered later; set to null once the view is destroyed.
     */
    private BroadcastReceiver connectionReceiver;
    private WebUtils webUtils;

    /**
     * Passes single taps through to the base listener unchanged.
     */
    private DispatchGestureListener gestureListener = new DispatchGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so webUtils and gestureDetector
        // created here survive rotation; they take the application, not the activity it outlives.
        setRetainInstance(true);
        gestureDetector = new GestureDetectorCompat(getActivity().getApplicationContext(), gestureListener);
        // webUtils is used to register and unregister the connectivity receiver.
        webUtils = new WebUtils(getCastActivity().getApplicationContext());
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
        // The target fragment must be a MapFragment or this cast throws; the connectivity receiver
        // and getScale rely on mapView being set here.
        mapView = ((MapFragment) getTargetFragment()).getMapView();
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        settingsButtonLayout = findViewById(R.id.frg_legend_settings);
        favoritesButtonLayout = findViewById(R.id.frg_legend_favorites);
        layersButtonLayout = findViewById(R.id.frg_legend_layers);
        feedbackButtonLayout = findViewById(R.id.frg_legend_feedback);
        blogButtonLayout = findViewById(R.id.frg_legend_blog);
        accountLayout = findViewById(R.id.frg_legend_account);
        aboutLayout = findViewById(R.id.frg_legend_about);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        // The service reports to the activity's login presenter. The header below is drawn from
        // the shared account as it stands when this line runs.
        AccountService accountService = new AccountService();
        accountService.setOutput(this.getCastActivity().getLoginResultPresenter());
        accountService.updateInfo();
        updateHeader(AccountEntity.GetShared());
    }

    /**
     * Fills the header from an account. With no account or no user info, it shows the app logo,
     * the app name and a login prompt. Otherwise it shows the rounded avatar and the joined name,
     * with a go-to-profile text. Views are looked up on each call, so it can only run once the
     * view exists.
     */
    public void updateHeader(AccountEntity account) {
        ImageView avatarView = (ImageView) findViewById(R.id.frg_legend_account_avatar);
        TextView titleView = (TextView) findViewById(R.id.frg_legend_account_title);
        TextView detailView = (TextView) findViewById(R.id.frg_legend_account_detail);
        if (account == null || account.userInfo == null) {
            avatarView.setImageResource(R.drawable.img_menu_logo);
            titleView.setText(R.string.legend_app_name);
            detailView.setText(R.string.legend_login);
        }
        else {
            AccountEntity.UserInfo userInfo = account.userInfo;
            // A missing avatar, a null bitmap or a null result from rounding all fall back to the
            // logo.
            Bitmap bitmap = userInfo.avatar == null ? null : userInfo.avatar.getBitmap();
            bitmap = bitmap == null ? null : AccountFragment.Companion.GetRounded(bitmap);
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            }
            else {
                avatarView.setImageResource(R.drawable.img_menu_logo);
            }
            // Names are joined with a space only when both exist: "A" and "B" give "A B", only "B"
            // gives "B", and neither gives an empty title.
            StringBuilder sb = new StringBuilder();
            if (userInfo.firstName != null) {
                sb.append(userInfo.firstName);
            }
            if (userInfo.lastName != null) {
                if (!sb.toString().isEmpty()) {
                    sb.append(" ");
                }
                sb.append(userInfo.lastName);
            }
            titleView.setText(sb.toString());
            detailView.setText(R.string.legend_gotoprofile);
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        // The receiver is stored as it is registered, so onDestroyView and onDestroy can
        // unregister that same instance.
        webUtils.registerConnectionListener(connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On each connectivity broadcast, every layer that is neither disposed nor loaded
                // is asked to load again.
                for (MapLayer mapLayer : mapView.getLayers())
                    if (!mapLayer.isDispose() && !mapLayer.isLoad()) {
                        mapLayer.load();
                    }
            }
        });

        layersButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each menu screen replaces whatever is in act_main_help_fragment and is tagged
                // with its class name; the drawer is closed first.
                getCastActivity().getDrawerHelper().getDrawerLayout().closeDrawer(Gravity.END);
                FragmentTransaction transaction = getCastActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("menu_click_layers", bundle);
                transaction.replace(R.id.act_main_help_fragment, new LayersFragment(), LayersFragment.class.toString()).commit();
            }
        });
        favoritesButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCastActivity().getDrawerHelper().getDrawerLayout().closeDrawer(Gravity.END);
                FragmentTransaction transaction = getCastActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("menu_click_favorites", bundle);
                transaction.replace(R.id.act_main_help_fragment, new FavoritesFragment(), FavoritesFragment.class.toString()).commit();
            }
        });
        feedbackButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCastActivity().getDrawerHelper().getDrawerLayout().closeDrawer(Gravity.END);
                FragmentTransaction transaction = getCastActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("menu_click_feedback", bundle);
                transaction.replace(R.id.act_main_help_fragment, new FeedbackFragment(), FeedbackFragment.class.toString()).commit();
            }
        });
        settingsButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings open as a separate activity, with no drawer close and no analytics
                // event.
                startActivity(new Intent(getCastActivity(), SettingsActivity.class));
            }
        });
        blogButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("menu_click_blog", bundle);
                openWebsite(getString(R.string.blog_url));
            }
        });
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCastActivity().getDrawerHelper().getDrawerLayout().closeDrawer(Gravity.END);
                // The account row goes through presentFragment, which picks login or profile by
                // authorization state.
                presentFragment(LoginContextType.Account);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCastActivity().getDrawerHelper().getDrawerLayout().closeDrawer(Gravity.END);
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("menu_click_about", bundle);
                FragmentTransaction transaction = getCastActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                transaction.replace(R.id.act_main_help_fragment, new AboutFragment(), AboutFragment.class.toString()).commit();
            }
        });
    }
    /**
     * Opens the login, account or order-list screen. The context type is handed to the login
     * presenter first. An unauthorized user gets the login screen whatever the type. An authorized
     * user gets the account view for Account and the order list for any other type. The matching
     * event is logged, then the fragment replaces the help container.
     */
    public void presentFragment(LoginContextType contextType) {
        getCastActivity().getLoginResultPresenter().setContextType(contextType);
        String eventName;
        DEFragment fragment;
        if (!AccountEntity.GetShared().isAuthorized()) {
            fragment = new LoginFragment<>();
            eventName = "menu_click_login";
        }
        else if (contextType == LoginContextType.Account) {
            fragment = new AccountBuilder<>().createView().getAccountViewFragment();
            eventName = "profile_my";
        }
        else {
            fragment = new OrderListBuilder<>().createView().getOrderListViewFragment();
            eventName = "excerpts_my";
        }
        Bundle bundle = new Bundle();
        getCastActivity().getFirebaseAnalytics().logEvent(eventName, bundle);
        FragmentTransaction transaction = getCastActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left);
        // Tagging by runtime class gives the login, account and order-list screens distinct tags.
        transaction.replace(R.id.act_main_help_fragment, fragment, fragment.getClass().toString()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Any exception from unregistering, for example when the receiver was never registered, is
        // swallowed so teardown still completes.
        try {
            webUtils.unRegisterConnectionListener(connectionReceiver);
        } catch (Exception ex) {
        }
        // Nulling marks the receiver as gone, so onDestroy does not unregister it a second time.
        connectionReceiver = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A receiver is still set here only if onDestroyView did not clear it.
        if (connectionReceiver != null)
            webUtils.unRegisterConnectionListener(connectionReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Whenever this fragment stops, the drawer helper is told to show the content again.
        getCastActivity().getDrawerHelper().showContent();
        super.onStop();
    }

    @Override
    public boolean onDispatch(DispatchEvent event) {
        // Returns whether the detector consumed the forwarded motion event.
        return gestureDetector.onTouchEvent(event.getMotionEvent());
    }

    /**
     * Planar scale of the map's current state; callers must be ready for the declared
     * IllegalStateException.
     */
    public double getScale() throws IllegalStateException {
        return mapView.getMapState().getPlanarScale();
    }

    private void openWebsite(String url) {
        // AndroidUtils builds the browsing intent; on error its message is shown in a dialog and
        // no activity is started.
        Result<Intent> result = AndroidUtils.openWebsite(url);
        if (result.isError()) {
            new InfoDialog(getCastActivity()).show(result.getMessage());
        } else {
            startActivity(result.getData());
        }
    }
}
