/*
 * Runs the configured identify requests for one point in parallel and reports results to a
 * listener as they arrive. execute first counts the identify models whose scale test passes, then
 * starts one background load per model on a cached thread pool. Each load posts its outcome to the
 * main thread, where onLoad counts it, adds non-empty results to a sorted list and calls the
 * listener. The listener can be called once per useful result and again when the last load
 * finishes empty. cancel stops delivery and interrupts loads.
 */
package com.zenvozo.kadastr.core.server.tasks;

import android.os.Handler;
import android.os.Looper;

import com.zenvozo.ade.core.Result;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.GeoObject;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;
import com.zenvozo.kadastr.core.models.identify.info.IdentifyModel;
import com.zenvozo.kadastr.core.models.identify.info.Kadastrru;
import com.zenvozo.kadastr.core.server.IdentifyRetrofitAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IdentifyRequestQueue {

    public interface IListener {
        void onLoad(Result<ArrayList<FeatureResultModel>> result);
    }

    /**
     * Read from SettingsManager on first use and shared by every queue; this class does not read
     * the settings again after that.
     */
    private static transient Kadastrru sharedSetting;
    private static transient IdentifyRetrofitAPI identifyRetrofitAPI;

    /**
     * Replaced by a new sorted list on each addition, so a list already handed to the listener is
     * not changed afterwards.
     */
    private ArrayList<FeatureResultModel> _results = new ArrayList<>();
    private final double _scale;
    private final GeoPoint _geoPoint;
    private final IListener _listener;
    /**
     * loadsCount holds the number of started loads and finishedLoadsCount how many have reported
     * back; when the two are equal, the last load has reported.
     */
    private int loadsCount = 0;
    private int finishedLoadsCount = 0;
    private boolean _didCancel = false;
    private ExecutorService executor = Executors.newCachedThreadPool();

    public IdentifyRequestQueue(GeoPoint meterPoint, double meterScale, IListener listener) {
        _scale = meterScale;
        _geoPoint = meterPoint;
        _listener = listener;
    }

    public void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If no model satisfies the scale, loadsCount stays zero, no load starts and the
                // listener is never called.
                List<IdentifyModel> identifies = GetSharedSetting().getIdentifies();
                // All loads are counted before the first starts, so an early finish is not taken
                // for the last one.
                for (IdentifyModel model : identifies) {
                    if (model.satisfy(_scale)) {
                        loadsCount++;
                    }
                }
                for (final IdentifyModel model : identifies) {
                    if (!model.satisfy(_scale)) {
                        continue;
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final FeatureResultModel result = IdentifyTask.Companion.load(_geoPoint, model);

                                // The outcome is posted to the main looper, so onLoad and the
                                // counters it updates run on the main thread.
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onLoad(result, null);
                                            }
                                        });
                            } catch (final Exception e) {
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onLoad(null, e);
                                            }
                                        });
                            }
                        }
                    });
                }
            }
        });
    }

    public static Kadastrru GetSharedSetting() {
        if (sharedSetting != null) {
            return sharedSetting;
        }

        sharedSetting = SettingsManager.getWorkingIdentify().getKadastrru();

        return sharedSetting;
    }

    private void onLoad(FeatureResultModel result, Exception e) {
        finishedLoadsCount += 1;

        if (finishedLoadsCount == loadsCount) {
            executor.shutdownNow();
        }

        // A failed or empty load adds nothing. Only the last load to finish reports, passing its
        // own exception (null for an empty result), and call still delivers any earlier results.
        if (result == null) {
            if (finishedLoadsCount == loadsCount) {
                call(e);
            }

            return;
        }

        if (result.getFeatures(true).isEmpty()) {
            if (finishedLoadsCount == loadsCount) {
                call(e);
            }

            return;
        }

        // Copies the list, adds the new result and sorts, then swaps the new list in.
        synchronized (IdentifyRequestQueue.class) {
            ArrayList<FeatureResultModel> newResults = new ArrayList<>(_results);

            newResults.add(result);
            sort(newResults);

            _results = newResults;
        }

        // Each useful result triggers a callback with the whole sorted list so far.
        call(null);
    }

    private void call(Exception e) {
        // After cancel, callbacks already posted to the main thread stop here.
        if (_didCancel) {
            return;
        }

        Result<ArrayList<FeatureResultModel>> result;

        // Results take precedence: an exception is delivered only when nothing was found.
        if (!_results.isEmpty()) {
            result = new Result<>(_results);
        } else {
            result = new Result<>(e);
        }

        _listener.onLoad(result);
    }

    public void cancel() {
        _didCancel = true;
        executor.shutdownNow();
    }

    /**
     * Orders results by the first cadastre feature of each, using compare.
     */
    public static void sort(List<FeatureResultModel> results) {
        Collections.sort(results, new Comparator<FeatureResultModel>() {
            @Override
            public int compare(FeatureResultModel o1, FeatureResultModel o2) {
                return IdentifyRequestQueue.compare(o1.getCadastreFeatures().get(0), o2.getCadastreFeatures().get(0));
            }
        });
    }

    /**
     * Ranks features by the position of their type key in the settings' cadastre type list, and
     * keys not in the list sort last. Equal positions fall back to extent area, smaller first. For
     * a list [A, B], a B feature compared with an A feature gives indexes 1 and 0 and returns 1,
     * so the A feature comes first.
     */
    public static int compare(CadastreFeature obj1, CadastreFeature obj2) {
       String k1 = obj1.getCadastreTypeKey();
       String k2 = obj2.getCadastreTypeKey();

       List<CadastreType> objs = GetSharedSetting().getCadastreTypes();
       Integer index1 = null;
       Integer index2 = null;

        for (int i = 0; i < objs.size(); i++) {
            String k = objs.get(i).getType();

            if (k.equals(k1)) {
                index1 = i;
            }

            if (k.equals(k2)) {
                index2 = i;
            }
        }

        if (index1 == null) {
            return 1;
        }

        if (index2 == null) {
            return -1;
        }

        if (index1.equals(index2)) {
            GeoObject g1 = obj1.getGeoObjectLoader().getLoaded();
            GeoObject g2 = obj2.getGeoObjectLoader().getLoaded();

            // If either geometry is not loaded yet, the two features count as equal.
            if (g1 == null || g2 == null) {
                return 0;
            }
            
            double s1 = g1.getExtent().getSquare();
            double s2 = g2.getExtent().getSquare();

            if (s1 == s2) {
                return 0;
            }

            return s1 < s2 ? -1 : 1;
        }

        return index1 > index2 ? 1 : -1;
    }
}
