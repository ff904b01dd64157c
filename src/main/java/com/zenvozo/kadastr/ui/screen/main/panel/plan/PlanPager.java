/*
 * Shows a feature's cadastral plan as swipeable image pages. Once the view exists, it waits for
 * the feature's geo object to load. A worker thread then fetches the feature's own plan and, where
 * the feature calls for one, the parent's plan, and posts the list to the pager's thread. The
 * feature's plan comes first and the parent's second; a plan that fails to load is left out, and
 * an empty list shows the message text instead.
 */
package com.zenvozo.kadastr.ui.screen.main.panel.plan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.pager.ViewPager;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.FullInfoSource;
import com.zenvozo.kadastr.core.manager.IdentifyManager;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

/**
 * The cadastral plan of a feature, and the plan over its parent (e.g. its quarter) when the
 * settings give one, as pages of images.
 */
@Layout(layoutName = "frg_plan_pager")
public class PlanPager extends Fragment<MainActivity> {

    /**
     * Argument key for the serialized CadastreFeature; onPostFindViews reads it without a null
     * check, so the fragment must be created with it set.
     */
    public static final String BUNDLE_FEATURE_KEY = "bundle_feature_key" + PlanPager.class.toString();

    private ViewPager pager;
    private ProgressBar progressBar;
    private TextView messageTextView;

    @Override
    protected void onFindViews() {
        super.onFindViews();
        pager = findViewById(R.id.frg_plan_pager_view);
        progressBar = findViewById(R.id.frg_plan_progress);
        messageTextView = findViewById(R.id.frg_plan_message);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        CadastreFeature feature = (CadastreFeature) getArguments().getSerializable(BUNDLE_FEATURE_KEY);
        ((TextView) findViewById(R.id.frg_plan_title)).setText(feature.getCadastreNumber());
        // the plan needs the feature's own object, then the image service is asked off the main thread
        feature.getGeoObjectLoader().load(geoObject -> {
            // A plain thread keeps the blocking fetches, including the latch wait in
            // loadParentPlan, out of the loader callback.
            new Thread(() -> {
                List<Bitmap> plans = new ArrayList<>();
                // With no parent passed, this is the feature's own plan, which becomes the first
                // page.
                Bitmap plan = PlanUtils.Companion.loadPlan(feature, null);
                if (plan != null) {
                    plans.add(plan);
                }
                if (feature.shouldHaveParentPlan()) {
                    Bitmap parentPlan = loadParentPlan(feature);
                    if (parentPlan != null) {
                        plans.add(parentPlan);
                    }
                }
                // Views are touched only on the UI thread, so the list goes through the pager's
                // queue; showPlans rechecks isAdded because the screen may be gone by then.
                pager.post(() -> showPlans(plans));
            }).start();
            // The loader callback is a Kotlin function returning Unit, hence the explicit return.
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        findViewById(R.id.frg_plan_back).setOnClickListener(v ->
                getCastActivity().getSupportFragmentManager().beginTransaction().remove(this).commit());
    }

    // The parent is found by its number among the features of the parent's cadastre type.
    private static Bitmap loadParentPlan(CadastreFeature feature) {
        // Any exception along the lookup ends in null, so a failed parent lookup only drops the
        // second page.
        try {
            String parentId = feature.syncLoadParentID();
            CadastreType parentType = FullInfoSource.Companion.GetCadastreType(feature.getCadastreType().getParentType());
            // A parent number of null, or a parent type key the settings don't know, means there
            // is no parent plan.
            if (parentId == null || parentType == null) {
                return null;
            }
            // Only the first hit of the search for the parent's number within its type is used.
            List<CadastreFeature> found = new IdentifyManager().searchFeatures(parentId, parentType.getId(), 0).getCadastreFeatures();
            if (found.isEmpty()) {
                return null;
            }
            CadastreFeature parent = found.get(0);
            // The parent's geo object must be loaded before loadPlan uses it; the loader reports
            // by callback, so the latch turns that into a blocking wait on this worker thread.
            CountDownLatch loaded = new CountDownLatch(1);
            parent.getGeoObjectLoader().load(geoObject -> {
                loaded.countDown();
                return Unit.INSTANCE;
            });
            loaded.await();
            return PlanUtils.Companion.loadPlan(feature, parent);
        } catch (Exception e) {
            return null;
        }
    }

    private void showPlans(List<Bitmap> plans) {
        // The fragment may have been removed while the worker ran; its views are then left alone.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // For example, if both loads fail, the empty list gives a zero-count adapter with the
        // message shown in its place.
        messageTextView.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return plans.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself, so the page key and its view are
                // the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setImageBitmap(plans.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
