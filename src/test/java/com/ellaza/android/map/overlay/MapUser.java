package com.ellaza.android.map.overlay;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.map.widget.MMapTipView;
import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.train.MainActivity;
import com.ellaza.android.train.R;
import com.ellaza.android.train.StartApp;
import com.ellaza.android.train.common.ItemInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import maprender.ShadowGLMap;
import maprender.ShadowGLOverlayJNI;

/** A user of the running app on its map pages: taps, and what the map shows. */
class MapUser {

    final MainActivity app;

    MapUser(MainActivity app) {
        this.app = app;
    }

    /** Starts the app, gives it a fix and waits for the list of places. */
    static MapUser startWithFix() throws Exception {
        MapUser user = new MapUser(StartApp.launch(new Intent(Intent.ACTION_MAIN)).get());
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        StartApp.placeList(user.app);
        return user;
    }

    /**
     * Starts the app before any fix: the list waits behind its locating dialog, whose "go to the
     * map" opens the page to choose a location.
     */
    static MapUser chooseLocationBeforeAFix() throws Exception {
        MapUser user = new MapUser(StartApp.launch(new Intent(Intent.ACTION_MAIN)).get());
        user.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_map).performClick();
        user.until(() -> user.app.findViewById(R.id.rl_map_myloc).isShown() && user.text(R.id.rl_map_myloc, R.id.map_poi_name).length() > 0);
        return user;
    }

    void until(BooleanSupplier done) {
        StartApp.run(app, done);
    }

    /** Runs the device for a while. */
    void idle(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        until(() -> SystemClock.uptimeMillis() >= end);
    }

    /** A view of a page: of a map page (rl_map_myloc, rl_map_pois, rl_map_route) or the list (animator). */
    View view(int page, int id) {
        return app.findViewById(page).findViewById(id);
    }

    String text(int page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    void click(int page, int id) {
        view(page, id).performClick();
    }

    MapView map() {
        return (MapView) app.findViewById(R.id.map);
    }

    Point at(GeoPoint p) {
        return map().getProjection().toPixels(p, null);
    }

    Point at(ItemInfo item) {
        return at(new GeoPoint(item.mLatitude * 10, item.mLongitude * 10));
    }

    /** A finger taps the screen at this point of the map. */
    void tap(int x, int y) {
        int[] at = new int[2];
        map().getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View window = app.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    /** On the map of places: taps the place's marker and returns the tip that takes its place. */
    View tip(ItemInfo place) {
        Point p = at(place);
        tap(p.x, p.y - 4);
        MMapTipView tips = (MMapTipView) app.findViewById(R.id.maptipview);
        until(() -> ReflectionHelpers.getField(tips, "tipView") != null);
        return ReflectionHelpers.getField(tips, "tipView");
    }

    /** Taps a button of a marker or tip that the map shows standing on p. */
    void tap(Point p, View shown, View button) {
        tap(p.x - shown.getWidth() / 2 + button.getLeft() + button.getWidth() / 2,
                p.y - shown.getHeight() + button.getTop() + button.getHeight() / 2);
    }

    /** The settings of the engine's annotations with this icon (1 my location, 2 chosen point, ...). */
    List<Map<String, Object>> annotations(int iconId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (long h : ShadowGLMap.map(GLMapRenderer.glmap).annotations) {
            if (ShadowGLOverlayJNI.get(h).get("iconId").equals(iconId)) {
                out.add(ShadowGLOverlayJNI.get(h));
            }
        }
        return out;
    }

    /** The engine's point of an annotation as a GeoPoint. */
    static GeoPoint point(Map<String, Object> annotation) {
        return new GeoPoint((Integer) annotation.get("lat") * 10, (Integer) annotation.get("lng") * 10);
    }
}
