/*
 * Tests two overlay views that sit above a MapView in the map test activity. GuardView, while
 * scanning, draws the location icon at the view's edge once that location leaves the visible map.
 * TrailView glides a marker between two geo points and reports the end to its listener. Each test
 * adds its view to the map's own layout and runs the looper so the view has a size. It then wires
 * the map and drawable and starts the scan or glide. Results are read from pixel colours of a
 * fresh rendering and from recorded listener events.
 */
package com.ellaza.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapTest;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.train.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The two layers the map pages lay over their MapView, on the stand-in map engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapWidgetsTest {

    /**
     * Sampled pixels are compared against this exact opaque value, so each sampled point must fall
     * on a solid part of the icon.
     */
    private static final int GREEN = 0xff2e7d32; // the icon's colour

    /**
     * JUnit makes a new instance for each test, so these initialisers give every test its own
     * activity, map and event list.
     */
    private final Screen screen = new Screen(Robolectric.buildActivity(MapTest.TestMapActivity.class).setup().get());
    /**
     * The content frame holds one layout whose first child is the MapView; overlays are appended
     * to that layout so they cover the map.
     */
    private final ViewGroup root = (ViewGroup) ((ViewGroup) screen.activity.findViewById(android.R.id.content)).getChildAt(0);
    private final MapView map = (MapView) root.getChildAt(0);
    private final List<String> events = new ArrayList<String>();

    {
        // Fixes the map centre, given in millionths of a degree, so every pixel-to-geo conversion
        // below starts from the same projection.
        map.getController().setCenter(new GeoPoint(39907000, 116397550));
    }

    @Test
    public void guardViewShowsAnOffScreenLocationAtTheEdgeWhileScanning() {
        // The guard is added and laid out before its size is read; without idle(0) the layout pass
        // has not run and w and h would be 0.
        GuardView guard = new GuardView(screen.activity, null);
        root.addView(guard);
        Screen.idle(0);
        int w = guard.getWidth();
        int h = guard.getHeight();
        guard.setMapView(map);
        guard.setLocDrawable(icon());
        // Puts my location at the view centre, so it starts on screen and the edge pixel is still
        // transparent (0) after the first scan.
        guard.setMyGeoPoint(map.getProjection().fromPixels(w / 2, h / 2));
        guard.startScan();
        Screen.idle(300);
        assertEquals(0, Screen.shot(guard).getPixel(w - 24, h / 2));

        // the map moves west: my location goes off the right edge
        GeoPoint center = map.getMapCenter();
        // Moves the centre two view widths to the left. My location then sits at 2.5 w in the new
        // view, past the right edge; with w = 400 it lands at x = 1000 in a 400 px wide view.
        map.getController().setCenter(map.getProjection().fromPixels(w / 2 - 2 * w, h / 2));
        Screen.idle(300);
        Bitmap shot = Screen.shot(guard);
        // At mid height, 24 px in from the right edge, the icon must now show, while the view
        // centre stays empty.
        assertEquals(GREEN, shot.getPixel(w - 24, h / 2));
        assertEquals(0, shot.getPixel(w / 2, h / 2));

        // no more scans once stopped
        guard.stopScan();
        // Centring back brings the location on screen again, but with scanning stopped the edge
        // icon stays as last drawn.
        map.getController().setCenter(center);
        Screen.idle(300);
        assertEquals(GREEN, Screen.shot(guard).getPixel(w - 24, h / 2));
    }

    @Test
    public void trailViewGlidesTheMarkerAndReportsItsEnd() {
        TrailView trail = new TrailView(screen.activity);
        root.addView(trail);
        Screen.idle(0);
        trail.setMapView(map);
        trail.setSimLocDrawable(icon());
        // Each end is recorded as "isAnimating longitudeE6" so that both parts can be split out
        // and checked later.
        trail.setOnTrailViewInterface(new TrailView.TrailViewInterface() {
            public void onAnimationEnd(boolean isAnimating, GeoPoint point) {
                events.add(isAnimating + " " + point.getLongitudeE6());
            }
        });
        // Start and end are 200 px apart on row y = 100, so the marker travels only horizontally.
        GeoPoint to = map.getProjection().fromPixels(250, 100);
        trail.setSimGeoPoint(map.getProjection().fromPixels(50, 100));
        trail.setTmpSimGeoPoint(to);
        trail.startAnimation();
        // The glide advances as frames are drawn, so it moves only through screen.frames; after
        // 100 ms the marker is partway along.
        screen.frames(100);
        // the 48 px marker stands on its point: its middle row is 24 px above
        Bitmap shot = Screen.shot(trail);
        // Scans row 76 (100 - 24) for the first green pixel, the marker's left edge. A 48 px
        // marker centred on x has its left edge at x - 24, so a point strictly between 50 and 250
        // gives 26 < left < 226.
        int left = 0;
        while (left < shot.getWidth() && shot.getPixel(left, 76) != GREEN) {
            left++;
        }
        assertTrue(left > 50 - 24 && left < 250 - 24);

        // A further 600 ms lets the glide finish; the listener must have fired exactly once, with
        // isAnimating false.
        screen.frames(600);
        assertEquals(1, events.size());
        String[] end = events.get(0).split(" ");
        assertEquals("false", end[0]);
        // the glide runs in floats, a few millionths of a degree coarse
        assertEquals(to.getLongitudeE6(), Integer.parseInt(end[1]), 8);
    }

    private Drawable icon() {
        return screen.activity.getResources().getDrawable(R.drawable.icon);
    }
}
