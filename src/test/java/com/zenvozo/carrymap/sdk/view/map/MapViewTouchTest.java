/*
 * Sets up a real MapView in a Robolectric activity with one tile layer, waits until it draws, and
 * fits the camera to a 0..1000 Mercator square. Tests then feed synthetic down/up touches through
 * dispatchTouchEvent and read what reaches the click and measure listeners, comparing it with the
 * view's own MapState conversions. Other tests drive the graphics, track and location managers,
 * and the layer load notices, pumping the main looper between short sleeps so work handed back
 * from background threads gets delivered. The mapView field is rebuilt before each test, so no
 * state carries between them.
 */
package com.zenvozo.carrymap.sdk.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureListener;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackManager;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.osm.OsmMapLayer;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;
import com.zenvozo.carrymap.sdk.util.calculator.meters.LengthMetersCalc;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen to map: the display transformation, a tap on the map view reaching the click listener
 * with the map point under the finger (the identify tap), and measuring by taps; the map's
 * graphics, track and layer loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapViewTouchTest {
    private static final SpatialReference MERCATOR = new SpatialReference(102100);
    private MapView mapView;

    @Before
    public void drawAMap() throws InterruptedException {
        // Every test runs this setup; an IllegalStateException from init is swallowed so later
        // tests in the same process still get a map.
        try {
            SDK.init(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException alreadyInitialized) {
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        mapView = new MapView(activity);
        mapView.setEnableTouches(true);
        activity.setContentView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.addLayer(new OsmMapLayer("tile.openstreetmap.org", new TileServiceRenderingParameters(), 0));
        // the layer's service is made on a background thread and handed over on the main looper
        for (int i = 0; i < 200 && !mapView.isDrawLayers(); i++) {
            // Sleeping gives the background thread time, and idle() then runs whatever it posted
            // to the main looper; 200 rounds allow about two seconds.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mapView.isDrawLayers());
        // Every test after this sees the 0..1000 square fitted to the view, which the tap and
        // measure checks rely on.
        mapView.setMapCamera(new MapCamera(new Envelope(0, 0, 1000, 1000, MERCATOR)), false);
    }

    /**
     * Down and up share the down time and position, 50 ms apart, so the view sees a click rather
     * than a drag.
     */
    private void tap(float x, float y) {
        long time = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void displayTransformationMapsPixelsToMapUnits() {
        // 2 map units a pixel, a 100 x 50 view centred on (500, 500)
        DisplayTransformation dt = new DisplayTransformation(0, MERCATOR, 500, 500, 2, 0, 100, 50);

        // x = 500 + (0 − 50) × 2 = 400, and screen y grows downward, so y = 500 + (25 − 0) × 2 =
        // 550.
        GeoPoint topLeft = dt.toMapPoint(0, 0);
        assertEquals(400, topLeft.x, 1e-9);
        assertEquals(550, topLeft.y, 1e-9);
        // x = 500 + (75 − 50) × 2 = 550, and y = 500 − (40 − 25) × 2 = 470.
        GeoPoint point = dt.toMapPoint(75, 40);
        assertEquals(550, point.x, 1e-9);
        assertEquals(470, point.y, 1e-9);
        // The reverse transform must land back on pixel (75, 40).
        assertEquals(75, dt.toScreenPoint(point).x, 1e-3);
        assertEquals(40, dt.toScreenPoint(point).y, 1e-3);
    }

    @Test
    public void tapGivesTheMapPointUnderTheFinger() {
        final List<TouchEvent> taps = new ArrayList<>();
        mapView.setClickListener(new SimpleClickListener() {
            @Override
            public void onClick(MapView view, TouchEvent e) {
                taps.add(e);
            }
        });
        MapState state = mapView.getMapState();
        // The bounds are read before tapping, so the corner check compares against the extent that
        // was fitted.
        Envelope visible = state.getFittedBounds();

        tap(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        tap(0, 0);

        assertEquals(2, taps.size());
        assertEquals(1, taps.get(0).getPointerCount());
        // the camera fitted the extent, so its centre is under the view's centre
        GeoPoint centre = taps.get(0).getPointer(0).mapPoint();
        assertEquals(500, centre.x, 1e-6);
        assertEquals(500, centre.y, 1e-6);
        GeoPoint corner = taps.get(1).getPointer(0).mapPoint();
        // Pixel (0, 0) is the top-left corner, so it maps to the minimum x and the maximum y of
        // the visible bounds.
        assertEquals(visible.getXMin(), corner.x, 1e-6);
        assertEquals(visible.getYMax(), corner.y, 1e-6);
        // the fitted extent is all visible
        assertTrue(visible.getXMin() <= 0 && visible.getXMax() >= 1000 && visible.getYMin() <= 0 && visible.getYMax() >= 1000);
    }

    @Test
    public void measureGrowsWithEachTap() {
        final List<Calculator.Result> results = new ArrayList<>();
        MeasureManager measure = mapView.getMeasureManager();
        measure.setLengthCalculator(new LengthMetersCalc(0, 1, 2));
        measure.addMeasureListener(new MeasureListener() {
            @Override
            public void onStartMeasure(MeasureManager.Mode mode) {
            }

            @Override
            public void onChangeMeasure(Geometry geometry, Calculator.Result result) {
                results.add(result);
            }

            @Override
            public void onStopMeasure(Geometry geometry) {
            }
        });
        measure.start(MeasureManager.Mode.LENGTH);
        MapState state = mapView.getMapState();
        // The pixel-to-map points are taken from the same MapState, so the expected length uses
        // exactly the map points the taps should produce.
        GeoPoint a = state.toMapPoint(10, 10), b = state.toMapPoint(70, 90);

        tap(10, 10);
        // The pixels are (60, 80) apart, a 100-pixel step.
        tap(70, 90);

        assertNotNull(measure.getGeometry());
        assertEquals(2, measure.getGeometry().getPointCount());
        // 100 pixels are a few hundred metres here
        Calculator.Result last = results.get(results.size() - 1);
        assertEquals(1, last.unitsResId);
        // The calculator reports the geodesic distance between the two tapped points, in the unit
        // id 1 passed above.
        assertEquals(a.distance(b, UnitConverter.LinearUnits.METERS), last.measure, 1e-6);
    }

    /**
     * Runs millis / 10 rounds of a 10 ms sleep plus a main-looper idle, so idle(10) is one round
     * and idle(300) is thirty.
     */
    private static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void graphicsStayWhenDrawingEnds() {
        GraphicsManager graphics = mapView.getGraphicsManager();
        graphics.putGraphics(new Graphics(1, new Geometry(Geometry.Type.POINT, MERCATOR), null));

        // Removing the only layer leaves nothing to draw, yet the graphics manager keeps its one
        // entry.
        mapView.removeLayer(mapView.getLayers().getFirst());

        assertFalse(mapView.isDrawLayers());
        assertEquals(1, graphics.getGraphicsCount());
    }

    @Test
    public void aTrackGoesOnWithTheShownPositionsFixes() {
        LocationManager location = mapView.getLocationManager();
        TrackManager track = mapView.getTrackManager();
        Geometry resumed = new Geometry(Geometry.Type.POLYLINE, SpatialReference.wgs84());
        resumed.addPoint(new GeoPoint(37.62, 55.75, SpatialReference.wgs84()));
        // The track resumes from one stored point.
        track.start(resumed);

        Location fix = new Location("gps");
        fix.setLatitude(55.76);
        fix.setLongitude(37.63);
        // A fix fed through the location renderer's position mover is expected to extend the
        // running track.
        location.getLocationRenderer().getPositionMover().setLocation(fix, false);

        // One resumed point plus one fix gives two.
        assertEquals(2, track.getGeometry().getPointCount());
    }

    @Test
    public void aLayerRefusedForItsExtentIsToldOnlyThat() throws InterruptedException {
        final List<Boolean> loads = new ArrayList<>();
        MapLayer wide = new OsmMapLayer("tile.openstreetmap.org", new TileServiceRenderingParameters(), 0) {
            @Override
            public Envelope getFullExtent() {
                // An envelope with an infinite xMax gives the map view an extent it refuses.
                return new Envelope(0, 0, Double.POSITIVE_INFINITY, 1000, MERCATOR);
            }
        };
        mapView.addLayerListener(new LayerListener() {
            @Override
            public void onConflict(MapView view, MapView.Conflict conflict) {
            }

            @Override
            public void onLoaded(MapView view, MapLayer layer, boolean isLoaded) {
                // Only notices for this layer are recorded; the base layer from setup may report
                // too.
                if (layer == wide) {
                    loads.add(isLoaded);
                }
            }

            @Override
            public void onAdded(MapView view, MapLayer layer) {
            }

            @Override
            public void onRemoved(MapView view, MapLayer layer) {
            }

            @Override
            public void onReinit(MapView view) {
            }
        });

        mapView.addLayer(wide);
        // The loop waits up to about three seconds for the first notice.
        for (int i = 0; i < 300 && loads.isEmpty(); i++) {
            idle(10);
        }
        // the pooled check posts its own notice after the refusal
        idle(300);

        // Exactly one entry, false, shows the refusal was the only notice, with no later success.
        assertEquals("[false]", loads.toString());
    }

    @Test
    public void aServiceThatFailsToComeIsToldAndEndsTheWait() throws InterruptedException {
        // The one-element array lets the anonymous subclass read a flag that the test flips later.
        final boolean[] failing = {false};
        final MapLayer layer = new OsmMapLayer("tile.openstreetmap.org", new TileServiceRenderingParameters(), 0) {
            @Override
            protected TileService createService() {
                if (failing[0]) {
                    throw new IllegalStateException("no connection");
                }
                return super.createService();
            }
        };
        mapView.addLayer(layer);
        // The first service creation succeeds, so the layer gets a renderer before failure is
        // switched on.
        for (int i = 0; i < 300 && layer.getMapRenderer() == null; i++) {
            idle(10);
        }
        final List<Boolean> loads = new ArrayList<>();
        // The listener is added after the first load, so it hears only the reload below.
        layer.addLoadListener((l, success) -> loads.add(success));

        failing[0] = true;
        // With failing set, reloading tile 0 makes createService throw.
        layer.reloadForTiles(Collections.singletonList(0));
        for (int i = 0; i < 300 && loads.isEmpty(); i++) {
            idle(10);
        }
        // waitLoad runs on its own thread so the test can bound it with join(2000) instead of
        // blocking forever.
        Thread waiter = new Thread(() -> {
            try {
                layer.waitLoad();
            } catch (InterruptedException e) {
            }
        });
        // As a daemon, a waiter still blocked does not keep the JVM alive after the test.
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(2000);

        assertEquals("[false]", loads.toString());
        // A live waiter after two seconds would mean the failed load never ended the wait.
        assertFalse(waiter.isAlive());
    }
}
