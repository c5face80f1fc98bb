/*
 * Tests the map of the place list's places, opened from the list's title button after a start with
 * a fix. Markers are read from the engine's shadows, ShadowGLMap and ShadowGLOverlayJNI, and from
 * the tip view's children. The tests check the card strip, paging through further places, zoom and
 * centring. They also check how the channel's showView and showContents keys shape the markers,
 * and where its redirect key sends a tapped card or tip. The channel is changed in place, and the
 * map is reopened to see the change.
 */
package com.ellaza.android.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellaza.android.train.Configs;
import com.ellaza.android.train.DataContainer;
import com.ellaza.android.train.R;
import com.ellaza.android.train.StartApp;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.ui.DetailPageTest;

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
        // Runs after each test, and the web-page test also calls it in its middle to end the first
        // start before the second.
        Configs.destroy();
        DataContainer.recycle();
    }

    /** Opens the map of the list's places and waits for its header. */
    static MapUser openMap(MapUser user) {
        user.click(R.id.animator, R.id.title_right);
        // Waits until the page shows and the tip view holds at least one marker, so callers can
        // read markers at once.
        user.until(() -> user.app.findViewById(PAGE).isShown() && ((ViewGroup) user.view(PAGE, R.id.maptipview)).getChildCount() > 0);
        return user;
    }

    /** The points ("lat,lng") of the tip markers on the map. */
    private static List<String> markers(MapUser user) {
        List<String> out = new ArrayList<String>();
        // Walks every annotation handle of the engine's map and keeps those with a bitmap as tip
        // markers; the "lat,lng" text is built as from ItemInfo, so the two compare as strings.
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
        // A copy of the first page's places, taken before any paging.
        List<ItemInfo> places = new ArrayList<ItemInfo>(user.app.getPoiTmpDatas());
        assertEquals("第1~7家", user.text(PAGE, R.id.tv_map_header_middle));
        List<String> shown = markers(user);
        // left starts at the largest int and right at 0, so the first place sets both.
        int left = Integer.MAX_VALUE, right = 0;
        for (ItemInfo place : places) {
            Point p = user.at(place);
            assertTrue(shown.contains(place.mLatitude + "," + place.mLongitude));
            // Strict bounds: each place lies inside the map, not on its edge.
            assertTrue(p.x > 0 && p.x < user.map().getWidth() && p.y > 0 && p.y < user.map().getHeight());
            left = Math.min(left, p.x);
            right = Math.max(right, p.x);
        }
        // the map fits the places: all in view, spread over more than a tenth of its width
        assertTrue(right - left > user.map().getWidth() / 10);

        // the card strip: a card a place, the next card on the arrow
        ViewGroup cards = (ViewGroup) user.view(PAGE, R.id.scrollLayer);
        // One card per place on the page.
        assertEquals(7, cards.getChildCount());
        assertEquals("大栅栏代售点", ((TextView) cards.getChildAt(0).findViewById(R.id.text1)).getText());
        assertEquals("北京市西城区大栅栏街21号", ((TextView) cards.getChildAt(0).findViewById(R.id.text2)).getText());
        assertEquals("250m", ((TextView) cards.getChildAt(0).findViewById(R.id.text3)).getText());
        assertEquals(2f, ((RatingBar) cards.getChildAt(0).findViewById(R.id.ratingBar)).getRating(), 0);
        user.click(PAGE, R.id.btn_list_next);
        // The next arrow scrolls the strip by one card's width, and the previous arrow scrolls it
        // back to 0.
        assertEquals(cards.getWidth(), cards.getScrollX());
        user.click(PAGE, R.id.btn_list_prev);
        assertEquals(0, cards.getScrollX());

        // the next ten come from the server, the previous ten are those already shown
        user.click(PAGE, R.id.btn_poi_next);
        user.until(() -> user.text(PAGE, R.id.tv_map_header_middle).equals("第8~16家"));
        // The header 8~16 covers 16 - 8 + 1 = 9 places, hence 9 markers.
        assertEquals(9, markers(user).size());
        assertEquals("南池子代售点", ((TextView) cards.getChildAt(0).findViewById(R.id.text1)).getText());
        user.click(PAGE, R.id.btn_poi_next);
        user.until(() -> user.text(PAGE, R.id.tv_map_header_middle).equals("第17~17家"));
        // The last page holds one place, 17~17, and the next button is disabled there.
        assertTrue(!user.view(PAGE, R.id.btn_poi_next).isEnabled());
        user.click(PAGE, R.id.btn_poi_previous);
        // Two steps back from the third page return to the first, whose 7 markers are drawn again.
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
        // The centre is my location cut to 1e-5 degree and scaled to microdegrees: 39.906123 gives
        // 3990612, then 39906120.
        assertEquals((int) (me.getLatitude() * 1e5) * 10, user.map().getMapCenter().getLatitudeE6());
        assertEquals((int) (me.getLongitude() * 1e5) * 10, user.map().getMapCenter().getLongitudeE6());
    }

    /** The map's markers (the tip view's children), one a place. */
    private static List<View> markerViews(MapUser user) {
        ViewGroup tips = (ViewGroup) user.view(PAGE, R.id.maptipview);
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < tips.getChildCount(); i++) {
            out.add(tips.getChildAt(i));
        }
        return out;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void markersShowWhatTheChannelsShowViewSays() throws Exception {
        MapUser user = MapUser.startWithFix();
        // The channel is the app's live item, and a key put on it takes effect when the map is
        // opened again, hence the trip home and back to the list between cases.
        ItemInfo channel = user.app.getCurChannel();
        // 1 (the channel says nothing): a plain point
        View point = markerViews(openMap(user)).get(0);
        // Without showView, the marker uses the plain point background and has no text view.
        assertEquals(R.drawable.bg_point_normal, shadowOf(point.getBackground()).getCreatedFromResId());
        assertTrue(point.findViewById(R.id.text1) == null);
        user.click(PAGE, R.id.btn_home);
        StartApp.placeList(user.app);

        // 3: the texts of the keys it names
        channel.put("showView", "3");
        channel.put("showContents", "name,address");
        View texts = markerViews(openMap(user)).get(0);
        assertEquals("大栅栏代售点", text(texts, R.id.text1));
        assertEquals("北京市西城区大栅栏街21号", text(texts, R.id.text2));
        assertEquals(R.drawable.bg_tip_yellow, shadowOf(texts.getBackground()).getCreatedFromResId());
        user.click(PAGE, R.id.btn_home);
        StartApp.placeList(user.app);

        // 2: the picture the key names, drawn on the marker once loaded
        channel.put("showView", "2");
        channel.put("showContents", "image");
        List<View> pictures = markerViews(openMap(user));
        List<ItemInfo> places = user.app.getPoiTmpDatas();
        // The picture is read only after the first place's freshFlag reaches 2.
        user.until(() -> places.get(0).getInt("freshFlag") == 2);
        Bitmap picture = ((BitmapDrawable) ((ImageView) pictures.get(0).findViewById(R.id.img1)).getDrawable()).getBitmap();
        assertEquals(320, picture.getWidth());
        user.click(PAGE, R.id.btn_home);
        StartApp.placeList(user.app);

        // any other: a picture with a route button
        channel.put("showView", "4");
        List<View> full = markerViews(openMap(user));
        // the last drawn lies on top
        View top = full.get(full.size() - 1);
        ItemInfo last = user.app.getPoiTmpDatas().get(full.size() - 1);
        // Taps the route button of the top marker at its place's pixel, and the route page opens
        // for that last place.
        user.tap(user.at(last), top, top.findViewById(R.id.btn_right));
        user.until(() -> user.app.findViewById(R.id.rl_map_route).isShown());
        assertEquals(last.mName, user.app.getItemInfo().mName);
    }

    /** The app with the map of places open, its channel leading to pages as redirect says. */
    private static MapUser mapOfChannel(String redirect) throws Exception {
        // redirect is set before openMap, so the map's cards and tips use it.
        MapUser user = MapUser.startWithFix();
        user.app.getCurChannel().put("redirect", redirect);
        return openMap(user);
    }

    /** Waits until page n shows, naming the place in its view id. */
    private static void shows(MapUser user, int n, int id, String name) {
        // The page must be current and shown and must name the place, so a page left over from
        // before does not end the wait.
        user.until(() -> StartApp.current(user.app) == n && StartApp.page(user.app, n).isShown()
                && text(StartApp.page(user.app, n), id).equals(name));
    }

    @Test
    public void aCardOpensTheDetailOfItsPlace() throws Exception {
        MapUser user = mapOfChannel("");
        ViewGroup cards = (ViewGroup) user.view(PAGE, R.id.scrollLayer);
        // Two steps of the strip bring card 2 into view before it is clicked.
        user.click(PAGE, R.id.btn_list_next);
        user.click(PAGE, R.id.btn_list_next);
        cards.getChildAt(2).performClick();
        // With an empty redirect, a card opens page 21, whose title carries the card's name.
        shows(user, 21, R.id.tv_detail_title_name, text(cards.getChildAt(2), R.id.text1));
    }

    @Test
    public void aTipAndACardOpenTheWebPageOfTheirPlace() throws Exception {
        MapUser user = mapOfChannel("1");
        ItemInfo first = user.app.getPoiTmpDatas().get(0);
        View tip = user.tip(first);
        // With redirect 1, the tip's title opens the place's web page.
        user.tap(user.at(first), tip, tip.findViewById(R.id.map_bubble_title));
        DetailPageTest.webPage(user.app, "http://search.example/web/t11");
        // Ends the first start, so a second start can check the card path from scratch.
        endProcess();

        user = mapOfChannel("1");
        ((ViewGroup) user.view(PAGE, R.id.scrollLayer)).getChildAt(0).performClick();
        DetailPageTest.webPage(user.app, "http://search.example/web/t11");
    }

    @Test
    public void aCardOpensTheWeiboOfItsPlace() throws Exception {
        MapUser user = mapOfChannel("2");
        ViewGroup cards = (ViewGroup) user.view(PAGE, R.id.scrollLayer);
        user.click(PAGE, R.id.btn_list_next);
        cards.getChildAt(1).performClick();
        // With redirect 2, a card opens page 19, which names the card's place.
        shows(user, 19, R.id.tv_name, text(cards.getChildAt(1), R.id.text1));
        // BACK returns to the map, and the weibo page is let go
        user.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        user.until(() -> user.app.findViewById(PAGE).isShown() && !user.app.isPageExits(19));
        assertEquals(2001, StartApp.current(user.app));
    }
}
