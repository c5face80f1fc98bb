/*
 * Exercises the map SDK inside Robolectric activities, reading what reaches the engine through
 * ShadowGLMap and the per-handle settings in ShadowGLOverlayJNI. Each test first builds a
 * TestMapActivity, whose MapView sets the static GLMapRenderer.glmap that engine() and
 * GLOverlayManager read, so an activity must exist before either is used. The tests then drive the
 * public API: camera and projection, hit-testing of an itemized overlay, adding, selecting,
 * ordering and removing annotations and polylines, MapPoint's datum conversion, and the
 * marker-to-tip swap of MMapTipView. Touch input goes through tap(), which idles the main looper
 * so that posted click work has run before the assertions.
 */
package com.ellaza.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ellaza.android.map.overlay.MPoisOverlay;
import com.ellaza.android.map.widget.MMapTipView;
import com.ellaza.android.map.widget.MMapTipViewAdapter;
import com.ellaza.android.map.widget.MTipLinearLayout;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.map.MapPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import maprender.ShadowGLMap;
import maprender.ShadowGLOverlayJNI;

/**
 * The map SDK as the app uses it, on the stand-in engine (maprender.ShadowGLMap).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * A MapActivity holding a FrameLayout with the MapView under an MMapTipView, so markers and
     * map share one coordinate space; initialized keeps the success flag passed to onInitialized.
     */
    public static class TestMapActivity extends MapActivity {
        boolean initialized;
        MapView map;
        MMapTipView tips;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            map = new MapView(this, null);
            tips = new MMapTipView(this);
            root.addView(map);
            root.addView(tips);
            setContentView(root);
        }

        /**
         * Only onInitialized keeps state. The first test reads it right after setup(), so the
         * callback has already run by the time the activity is returned.
         */
        @Override
        public MapViewBase.OnLoadListener onLoadListener() {
            return new MapViewBase.OnLoadListener() {
                public void onCanCoverCenter(boolean canCoverCenter) {
                }

                public void onInitialized(boolean success) {
                    initialized = success;
                }

                public void onAnnotationClicked(String typeID, int mapX, int mapY, int recordID) {
                }
            };
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the views are laid
     * out and the map has a size before any projection is asked for.
     */
    private static TestMapActivity activity() {
        return Robolectric.buildActivity(TestMapActivity.class).setup().get();
    }

    /**
     * Looks up the engine record for the current GLMapRenderer.glmap, that is, the map of the
     * activity built most recently.
     */
    private static ShadowGLMap.NativeMap engine() {
        return ShadowGLMap.map(GLMapRenderer.glmap);
    }

    /**
     * Both events share down time 0 and the up follows 50 ms later, a plain tap. Idling the main
     * looper afterwards lets handlers posted by the view run before the caller asserts.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapViewReportsInitializedCentresZoomsAndProjects() {
        TestMapActivity a = activity();
        assertTrue(a.initialized);
        MapView map = a.map;
        // GeoPoint takes microdegrees; the getters at 244 and 245 return the same E6 values that
        // were set.
        map.getController().setCenter(new GeoPoint(39907000, 116397550));
        map.getController().zoomTo(3);
        assertEquals(3, map.getZoomLevel());
        GeoPoint center = map.getMapCenter();
        assertEquals(39907000, center.getLatitudeE6());
        assertEquals(116397550, center.getLongitudeE6());

        Point mid = map.getProjection().toPixels(center, null);
        // The map centre projects to the middle of the map, within one pixel of rounding.
        assertEquals(map.getMapWidth() / 2, mid.x, 1);
        assertEquals(map.getMapHeight() / 2, mid.y, 1);
        // Screen y grows downward, so a point 100 px right and 50 px up has a larger longitude and
        // a larger latitude. Projecting it back must land within a pixel of where it was taken.
        GeoPoint east = map.getProjection().fromPixels(mid.x + 100, mid.y - 50);
        assertTrue(east.getLongitudeE6() > center.getLongitudeE6());
        assertTrue(east.getLatitudeE6() > center.getLatitudeE6());
        Point back = map.getProjection().toPixels(east, new Point());
        assertEquals(mid.x + 100, back.x, 1);
        assertEquals(mid.y - 50, back.y, 1);

        // With an off-centre ratio of 1/6, the centre is drawn 1/6 of the height above the middle,
        // so it sits 1/2 − 1/6 = 1/3 of the height from the top.
        map.getCamera().setOffCenterRatio(1f / 6);
        assertEquals(map.getMapHeight() / 3, map.getProjection().toPixels(center, null).y, 1);
    }

    @Test
    public void itemizedOverlayItemIsHitByATapAtItsPointOnly() {
        MapView map = activity().map;
        final List<Integer> taps = new ArrayList<Integer>();
        Drawable marker = new ColorDrawable(0xFFFF0000);
        // These bounds make the marker 20 px wide, centred on the item's x, and 30 px tall,
        // standing upward from the item's y. A tap at (100,190) falls inside it; a tap at
        // (160,190) is 60 px to the side and misses.
        marker.setBounds(-10, -30, 10, 0);
        MPoisOverlay overlay = new MPoisOverlay(marker) {
            @Override
            protected boolean onTap(int index) {
                taps.add(index);
                return true;
            }
        };
        map.getOverlays().add(overlay);
        // The item's point is projected from pixel (100,200), so the tap coordinates below are
        // plain screen pixels at any zoom.
        overlay.addOverlayItem(new OverlayItem(map.getProjection().fromPixels(100, 200), "", "", 0, 2001, null));
        tap(map, 160, 190);
        assertEquals(0, taps.size());
        tap(map, 100, 190);
        assertEquals(Arrays.asList(0), taps);
    }

    @Test
    public void glOverlayManagerAddsSelectsAndRemovesOnTheEngine() {
        activity();
        OverlayItem a = new OverlayItem(new GeoPoint(39907000, 116397550), "title", "snippet", 1, 6, null);
        OverlayItem b = new OverlayItem(new GeoPoint(39917000, 116397550), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        GLOverlayManager.addAnnotation(a.getAnnot());
        GLOverlayManager.addAnnotation(b.getAnnot());
        long hb = b.getAnnot().handleObject;
        // The engine lists annotations in the order they were added, each under the handle written
        // to its annot when it was added.
        assertEquals(Arrays.asList(a.getAnnot().handleObject, hb), new ArrayList<Long>(engine().annotations));
        // The engine stores coordinates at a tenth of E6: 39907000 / 10 = 3990700.
        assertEquals(3990700, ShadowGLOverlayJNI.get(a.getAnnot().handleObject).get("lat"));
        assertEquals("title", ShadowGLOverlayJNI.get(a.getAnnot().handleObject).get("title"));

        GLOverlayManager.selectAnnotation(b.getAnnot());
        assertEquals(hb, engine().selected);
        // unselectAnnotation hands back the annotation that was selected, and the engine's
        // selection drops to 0. The tip flag in that annotation's settings is also false
        // afterwards.
        assertSame(b.getAnnot(), GLOverlayManager.unselectAnnotation());
        assertEquals(0, engine().selected);
        assertEquals(false, ShadowGLOverlayJNI.get(hb).get("tip"));
        GLOverlayManager.removeAnnotation(b.getAnnot());
        assertFalse(engine().annotations.contains(hb));
        // Removal sets handleObject back to 0 as well as taking the handle off the engine.
        assertEquals(0, b.getAnnot().handleObject);

        Paint walk = new Paint();
        walk.setPathEffect(new DashPathEffect(new float[] { 5, 2 }, 0));
        Vector<GeoPoint> points = new Vector<GeoPoint>(Arrays.asList(new GeoPoint(39907000, 116397550),
                new GeoPoint(39917000, 116407550)));
        // The DashPathEffect on the first paint makes the engine line dashed, while a plain paint
        // is used for the other line. A handle exists from construction, since it is read before
        // addOverlay.
        PolylineItem line = new PolylineItem(points, new Paint[] { walk, null });
        PolylineItem other = new PolylineItem(points, new Paint[] { new Paint(), null });
        long hl = line.getOverlay().handleObject;
        long ho = other.getOverlay().handleObject;
        assertEquals(true, ShadowGLOverlayJNI.get(hl).get("dashed"));
        // Points go to the engine as a flat array of longitude, latitude pairs at a tenth of E6.
        // Index 2 is therefore the second point's longitude: 116407550 / 10 = 11640755.
        assertEquals(11640755, ((int[]) ShadowGLOverlayJNI.get(hl).get("points"))[2]);
        GLOverlayManager.addOverlay(line.getOverlay());
        GLOverlayManager.addOverlay(other.getOverlay());
        // On the engine's overlay list, sending to back moves an overlay to the front of the list
        // and bringing to top moves it to the end.
        GLOverlayManager.sendOverlayToBack(other.getOverlay());
        assertEquals(Arrays.asList(ho, hl), engine().overlays);
        GLOverlayManager.bringOverlayToTop(other.getOverlay());
        assertEquals(Arrays.asList(hl, ho), engine().overlays);
        GLOverlayManager.removeOverlay(line.getOverlay());
        assertEquals(Arrays.asList(ho), engine().overlays);
        assertEquals(0, line.getOverlay().handleObject);

        // Without a map nothing reaches the engine.
        long map = GLMapRenderer.glmap;
        // glmap is restored right after the call, so the assertion below and later tests see the
        // live map again.
        GLMapRenderer.glmap = 0;
        GLOverlayManager.addAnnotation(a.getAnnot());
        GLMapRenderer.glmap = map;
        // a, added at the start and never removed, is still the only annotation left on the
        // engine.
        assertEquals(Arrays.asList(a.getAnnot().handleObject), new ArrayList<Long>(engine().annotations));
    }

    @Test
    public void mapPointConvertsAWgs84FixToTheOffsetDatum() {
        Context context = RuntimeEnvironment.getApplication();
        // A PendingIntent is passed to MapPoint here. The check at 340 shows that a point built
        // without one compares equal.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
        // Published pair: WGS-84 39.911954, 116.377817 is 39.9133454, 116.3840472 in GCJ-02.
        MapPoint beijing = new MapPoint(39.911954, 116.377817, intent);
        // The getters report 1e-5 degree units, and GeoPoint(MapPoint) scales them by 10 to E6, so
        // 3991334 becomes 39913340.
        assertEquals(3991334, beijing.getLatitude());
        assertEquals(11638404, beijing.getLongitude());
        assertEquals(39913340, new GeoPoint(beijing).getLatitudeE6());
        assertEquals(beijing, new MapPoint(39.911954, 116.377817));
        // Outside China the datums agree.
        MapPoint paris = new MapPoint(48.5, 2.5, intent);
        assertEquals(4850000, paris.getLatitude());
        assertEquals(250000, paris.getLongitude());
    }

    @Test
    public void mapTipViewShowsMarkersAndATipOnClick() {
        TestMapActivity a = activity();
        final MapView map = a.map;
        final GeoPoint[] points = { map.getProjection().fromPixels(100, 200), map.getProjection().fromPixels(200, 200) };
        final List<Integer> clicked = new ArrayList<Integer>();
        a.tips.setMapView(map);
        a.tips.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        // Markers are 40×30 and tips are 80×50. isTipReplace is true, so clicking a marker swaps
        // it for that item's tip; the bitmap widths on the engine tell which is shown.
        a.tips.setAdapter(new MMapTipViewAdapter() {
            public int getCount() {
                return points.length;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return tipLayout(map.getContext(), 40, 30);
            }

            public GeoPoint getPlotPoint(int position) {
                return points[position];
            }

            public boolean isRefresh(int position) {
                return false;
            }

            public void recycle(View view) {
            }

            public boolean isTipReplace(int position) {
                return true;
            }

            public View getTipView(int position, View convertView, ViewGroup parent) {
                return tipLayout(map.getContext(), 80, 50);
            }
        });
        assertEquals(Arrays.asList(40, 40), shownWidths());

        // This tap is 15 px above point 0, inside its 30 px-high marker, so listener position 0
        // fires and that marker's 40 px bitmap gives way to the 80 px tip.
        tap(map, 100, 185);
        assertEquals(Arrays.asList(0), clicked);
        // The tip has taken marker 0's place.
        assertEquals(Arrays.asList(40, 80), shownWidths());

        // A tap far from both points closes the tip and brings back the two markers.
        tap(map, 10, 10);
        assertEquals(Arrays.asList(40, 40), shownWidths());
    }

    /**
     * Wraps one child of the given size, so the bitmap the tip view renders for it has that width.
     */
    private static MTipLinearLayout tipLayout(Context context, int width, int height) {
        MTipLinearLayout layout = new MTipLinearLayout(context);
        layout.addView(new View(context), new LinearLayout.LayoutParams(width, height));
        return layout;
    }

    private static List<Integer> shownWidths() {
        List<Integer> widths = new ArrayList<Integer>();
        for (long handle : engine().annotations) {
            widths.add(((Bitmap) ShadowGLOverlayJNI.get(handle).get("bitmap")).getWidth());
        }
        // Sorting makes the comparison independent of the order in which handles sit on the
        // engine.
        widths.sort(null);
        return widths;
    }
}
