/*
 * Fragment with three buttons (excerpt ordering, plan and report) for the single cadastre feature
 * passed in its arguments. After the views are found, the feature's type key is matched against
 * the plan, report and excerpt lists of the shared setting. Each button is enabled, with its
 * normal icon, only when some entry of its kind has that type. A click marks the optional
 * userState as interacted, logs an analytics event, and replaces the act_main_help_fragment
 * container with the plan pager, the report fragment or the new-order fragment, each given the
 * same feature.
 */
package com.zenvozo.kadastr.ui.screen.main.panel.buttonpanel;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.account.decommon.DEFragment;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.models.identify.info.Excerpt;
import com.zenvozo.kadastr.core.models.identify.info.Kadastrru;
import com.zenvozo.kadastr.core.models.identify.info.Plan;
import com.zenvozo.kadastr.core.models.identify.info.Report;
import com.zenvozo.kadastr.core.server.tasks.IdentifyRequestQueue;
import com.zenvozo.kadastr.new_order.NewOrderBuilder;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.panel.PanelFragment;
import com.zenvozo.kadastr.ui.screen.main.panel.plan.PlanPager;
import com.zenvozo.kadastr.ui.screen.main.panel.report.ReportFragment;

import java.util.List;

@Layout(layoutName = "frg_panel_buttons")
public class ButtonPanel extends Fragment<MainActivity> {

    /**
     * Appending the class's toString output makes the key specific to this class.
     */
    public static final String BUNDLE_FEATURE_KEY = "bundle_feature_key" + ButtonPanel.class.toString();

    /**
     * Stays null when there are no arguments or no entry under BUNDLE_FEATURE_KEY; disableButtons
     * is then skipped and the buttons keep their layout state.
     */
    private CadastreFeature feature;

    private Button copyingButton;
    private Button planButton;
    private Button reportButton;

    /**
     * Set from outside. When it is null, interactions are simply not recorded.
     */
    public PanelFragment.UserState userState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its feature and userState fields, across activity recreation.
        setRetainInstance(true);
    }

    @Override
    protected void onFragmentCreate(Bundle bundle) {
        super.onFragmentCreate(bundle);
    }

    @Override
    protected void onFindViews() {
        copyingButton = (Button) findViewById(R.id.frg_buttons_left_button);
        planButton = (Button) findViewById(R.id.frg_buttons_center_button);
        reportButton = (Button) findViewById(R.id.frg_buttons_right_button);

        // The buttons must be assigned here, because disableButtons, called from onPostFindViews,
        // and the listeners set in onSetListeners use them.
        super.onFindViews();
    }

    @Override
    protected void onPostFindViews(Bundle bundle) {
        final Bundle args = getArguments();
        if (args != null) {
            CadastreFeature cadastreFeature = (CadastreFeature) args.getSerializable(BUNDLE_FEATURE_KEY);
            // Assigns and tests in one step, so button states are set only when a feature was
            // supplied.
            if (null != (feature = cadastreFeature)) {
                disableButtons(feature);
            }
        }
        super.onPostFindViews(bundle);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserDidInteract();
                Fragment nextFragment;
                nextFragment = new PlanPager();
                Bundle attachments = new Bundle();
                attachments.putSerializable(PlanPager.BUNDLE_FEATURE_KEY, feature);
                nextFragment.setArguments(attachments);
                // The destination replaces whatever occupies act_main_help_fragment, tagged with
                // its class's toString and using the slide-left animations; the transaction is not
                // added to the back stack.
                FragmentTransaction fragmentTransaction = getCastActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("identify_click_plan", bundle);
                fragmentTransaction.replace(R.id.act_main_help_fragment, nextFragment, PlanPager.class.toString()).commit();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserDidInteract();
                // Below API 19 (KITKAT) the report screen is not opened; a dialog with the
                // cant_create_pdf text is shown instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Fragment nextFragment = new ReportFragment();
                    Bundle attachments = new Bundle();
                    attachments.putSerializable(ReportFragment.BUNDLE_FEATURE_KEY, feature);
                    nextFragment.setArguments(attachments);
                    FragmentTransaction fragmentTransaction = getCastActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                    Bundle bundle = new Bundle();
                    getCastActivity().getFirebaseAnalytics().logEvent("identify_click_report", bundle);
                    fragmentTransaction.replace(R.id.act_main_help_fragment, nextFragment, ReportFragment.class.toString()).commit();
                } else {
                    new MaterialDialog.Builder(getContext())
                            .content(R.string.cant_create_pdf)
                            .positiveText(R.string.ok)
                            .show();
                }
            }
        });

        copyingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onUserDidInteract();
                Bundle bundle = new Bundle();
                // The excerpt event carries the feature's type key under "type"; the plan and
                // report events send an empty bundle.
                bundle.putString("type", feature.getCadastreTypeKey());
                getCastActivity().getFirebaseAnalytics().logEvent("identify_click_excerpt", bundle);
                showPopup(v);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the new-order fragment for the current feature and swaps it into
     * act_main_help_fragment, tagged with its class's toString and using the same animations as
     * the other buttons.
     */
    public void showPopup(View anchor){

        NewOrderBuilder<MainActivity>  newOrderBuilder = new NewOrderBuilder<MainActivity>();
        DEFragment nextFragment = newOrderBuilder.createView(feature).getNewOrderViewFragment();

        FragmentTransaction fragmentTransaction = getCastActivity().getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left);
        fragmentTransaction.replace(R.id.act_main_help_fragment, nextFragment, nextFragment.getClass().toString()).commit();

    }

    /**
     * Records the interaction on the shared userState; a missing state is ignored.
     */
    private void onUserDidInteract() {
        if (userState == null) return;
        userState.setDidInteract(true);
    }

    /**
     * A null list, or an entry with a null type, counts as no match. Example: with type key
     * "parcel", plans typed ["parcel"] and reports typed ["building"], the plan button is enabled
     * and the report button is disabled.
     */
    public void disableButtons(CadastreFeature cadastreFeature) {

        // Must be available here, since its three lists are read without a null check.
        Kadastrru kadastrru = IdentifyRequestQueue.GetSharedSetting();

        String cadastreTypeShort = cadastreFeature.getCadastreTypeKey();
        List<Plan> plan = kadastrru.getPlan();
        List<Report>report = kadastrru.getReport();
        List<Excerpt> excerpt = kadastrru.getExcerpt();

        Boolean isPlan = false;
        if(plan!=null){
            for (Plan i : plan) {
                // Null types are skipped before equals is called, and the first match ends the
                // loop.
                if(i.getType()!=null && i.getType().equals(cadastreTypeShort)){
                    isPlan = true;
                    break;
                }
            }}

        Boolean isReport = false;
        if(report!=null) {
            for (Report i : report) {
                if (i.getType() != null && i.getType().equals(cadastreTypeShort)) {
                    isReport = true;
                    break;
                }
            }
        }
        Boolean isExcerpt = false;
        if(excerpt!=null) {
            for (Excerpt i : excerpt) {
                if (i.getType() != null && i.getType().equals(cadastreTypeShort)) {
                    isExcerpt = true;
                    break;
                }
            }
        }
        // Besides setEnabled, each state sets its own top compound drawable, with a separate
        // _disabled icon, so the icon always matches whether the button is enabled.
        if(isExcerpt){
            copyingButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ADE.getDrawable(R.drawable.img_copying),
                    null,
                    null);
            copyingButton.setEnabled(true);
        }else{
            copyingButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ADE.getDrawable(R.drawable.img_copying_disabled),
                    null,
                    null);
            copyingButton.setEnabled(false);
        }

        if(isPlan) {
            planButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ADE.getDrawable(R.drawable.img_plan),
                    null,
                    null);
            planButton.setEnabled(true);
        }else{
            planButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ADE.getDrawable(R.drawable.img_plan_disabled),
                    null,
                    null);
            planButton.setEnabled(false);
        }
        if(isReport) {
            reportButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ADE.getDrawable(R.drawable.img_report),
                    null,
                    null);
            reportButton.setEnabled(true);
        }else{
            reportButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ADE.getDrawable(R.drawable.img_report_disabled),
                    null,
                    null);
            reportButton.setEnabled(false);
        }
    }
}
