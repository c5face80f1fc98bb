package com.ellaza.android.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellaza.android.train.Configs;
import com.ellaza.android.train.R;
import com.ellaza.android.train.common.ItemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The places of the list on the map (page 2001), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MapPoisPageTest {

    private static final int PAGE = R.id.rl_map_pois;

    @After
    public void endProcess() {
        Configs.destroy();
    }

    /** Opens the map of the list's places and waits for its header. */
    static MapUser openMap(MapUser user) {
        user.click(R.id.animator, R.id.title_right);
        user.until(() -> user.view(PAGE, R.id.map_header).isShown() && user.text(PAGE, R.id.tv_map_header_middle).length() > 0);
        return user;
    }

    /** The points ("lat,lng") of the tip markers on the map. */
    private static List<String> markers(MapUser user) {
        List<String> out = new ArrayList<String>();
        for (long h : maprender.ShadowGLMap.map(com.ellaza.android.maps.GLMapRenderer.glmap).annotations) {
            Map<String, Object> a = maprender.ShadowGLOverlayJNI.get(h);
            if (a.containsKey("bitmap")) {
                out.add(a.get("lat") + "," + a.get("lng"));
            }
        }
        return out;
    }

    @Test
    public void placesOfTheListOnTheMapWithCardsPagesZoomAndCentre() throws Exception {
        MapUser user = openMap(MapUser.startWithFix());
        List<ItemInfo> places = new ArrayList<ItemInfo>(user.app.getPoiTmpDatas());
        assertEquals("第1~7家", user.text(PAGE, R.id.tv_map_header_middle));
        List<String> shown = markers(user);
        int left = Integer.MAX_VALUE, right = 0;
        for (ItemInfo place : places) {
            Point p = user.at(place);
            assertTrue(shown.contains(place.mLatitude + "," + place.mLongitude));
            assertTrue(p.x > 0 && p.x < user.map().getWidth() && p.y > 0 && p.y < user.map().getHeight());
            left = Math.min(left, p.x);
            right = Math.max(right, p.x);
        }
        // the map fits the places: all in view, spread over more than a tenth of its width
        assertTrue(right - left > user.map().getWidth() / 10);

        // the card strip: a card a place, the next card on the arrow
        ViewGroup cards = (ViewGroup) user.view(PAGE, R.id.scrollLayer);
        assertEquals(7, cards.getChildCount());
        assertEquals("大栅栏代售点", ((TextView) cards.getChildAt(0).findViewById(R.id.text1)).getText());
        assertEquals("北京市西城区大栅栏街21号", ((TextView) cards.getChildAt(0).findViewById(R.id.text2)).getText());
        assertEquals("250m", ((TextView) cards.getChildAt(0).findViewById(R.id.text3)).getText());
        assertEquals(2f, ((RatingBar) cards.getChildAt(0).findViewById(R.id.ratingBar)).getRating(), 0);
        user.click(PAGE, R.id.btn_list_next);
        assertEquals(cards.getWidth(), cards.getScrollX());
        user.click(PAGE, R.id.btn_list_prev);
        assertEquals(0, cards.getScrollX());

        // the next ten come from the server, the previous ten are those already shown
        user.click(PAGE, R.id.btn_poi_next);
        user.until(() -> user.text(PAGE, R.id.tv_map_header_middle).equals("第8~16家"));
        assertEquals(9, markers(user).size());
        assertEquals("南池子代售点", ((TextView) cards.getChildAt(0).findViewById(R.id.text1)).getText());
        assertTrue(!user.view(PAGE, R.id.btn_poi_next).isEnabled());
        user.click(PAGE, R.id.btn_poi_previous);
        user.until(() -> user.text(PAGE, R.id.tv_map_header_middle).equals("第1~7家"));
        assertEquals(7, markers(user).size());

        // zoom: in lowers the level, out raises it
        int level = user.map().getZoomLevel();
        user.click(PAGE, R.id.btn_zoom_in);
        assertEquals(level - 1, user.map().getZoomLevel());
        user.click(PAGE, R.id.btn_zoom_out);
        user.click(PAGE, R.id.btn_zoom_out);
        assertEquals(level + 1, user.map().getZoomLevel());

        // centre on me
        Location me = user.app.getMyLocation();
        user.click(PAGE, R.id.btn_map_center);
        assertEquals((int) (me.getLatitude() * 1e5) * 10, user.map().getMapCenter().getLatitudeE6());
        assertEquals((int) (me.getLongitude() * 1e5) * 10, user.map().getMapCenter().getLongitudeE6());
    }
}
