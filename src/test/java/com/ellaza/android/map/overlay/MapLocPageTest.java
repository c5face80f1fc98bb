/*
 * Drives the app from its start through the page that chooses the point the place list is searched
 * from. MapUser clicks views, taps map pixels and polls with until while geocoding, searches and
 * animations run. Each test checks the chosen marker, the page's texts, Configs.USE_SIM_LOC and
 * the app's sim point, then follows the choice back to the list. The static helpers withFix, row,
 * tapRow and businessAreas are also called from MapRoutePageTest, so their waits are shared.
 */
package com.ellaza.android.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.R;
import com.ellaza.android.train.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing the location to search from (page 2000), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MapLocPageTest {

    private static final int PAGE = R.id.rl_map_myloc;

    @After
    public void endProcess() {
        // Runs after every test, even a failed one, because Configs holds static fields such as
        // USE_SIM_LOC that the tests read.
        Configs.destroy();
    }

    @Test
    public void tappingTheMapChoosesTheLocationAndMyLocationTakesItBack() throws Exception {
        // The page is open before any fix, so its name still shows the locating text.
        MapUser user = MapUser.chooseLocationBeforeAFix();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // This text ends in a single ellipsis character, while the toast below ends in three dots,
        // so keep each string exactly as written.
        assertEquals("正在定位中…", user.text(PAGE, R.id.map_poi_name));
        // With no fix, the my-location button raises a toast instead of moving the map.
        user.click(PAGE, R.id.btn_use_myloc);
        assertEquals("正在定位中...", ShadowToast.getTextOfLatestToast());
        // the first time a hint covers the map until tapped
        user.click(PAGE, R.id.map_toast);
        assertTrue(!user.view(PAGE, R.id.map_toast).isShown());

        // no fix yet, and a tap chooses the place: the marker glides there, the geocoder names it
        // (or fails to, far from any city)
        Point centre = user.at(user.map().getMapCenter());
        user.tap(centre.x + 150, centre.y);
        user.until(() -> user.text(PAGE, R.id.map_poi_name).equals("获取地址失败"));
        user.idle(600);
        user.tap(centre.x + 3, centre.y - 2);
        user.until(() -> user.text(PAGE, R.id.map_poi_name).startsWith("北京"));
        assertEquals(1, user.annotations(2).size());
        // The marker's point is projected back to pixels, and a delta of 1 allows for rounding on
        // the way from pixel to point and back.
        Point chosen = user.at(MapUser.point(user.annotations(2).get(0)));
        assertEquals(centre.x + 3, chosen.x, 1);
        assertEquals(centre.y - 2, chosen.y, 1);
        assertEquals("北京北京站东城区王府井大街88号", user.text(PAGE, R.id.map_poi_name));
        // A chosen point is labelled as a set location, and after the my-location button it is
        // labelled as the current location.
        assertEquals("设定位置：", user.text(PAGE, R.id.current_address));

        // the fix comes in: my marker, while the chosen place stays
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        // Waits on both my marker and the current address, so that the address read below is
        // already filled.
        user.until(() -> user.annotations(1).size() == 1 && user.app.getCurrentAddress().startsWith("北京"));
        assertEquals("北京北京站东城区王府井大街88号", user.text(PAGE, R.id.map_poi_name));
        Point me = user.at(MapUser.point(user.annotations(1).get(0)));
        String here = user.app.getCurrentAddress();

        user.click(PAGE, R.id.btn_use_myloc);
        user.idle(600);
        // With a fix, the button drops the chosen marker and turns USE_SIM_LOC off, and the name
        // falls back to the current address.
        assertTrue(user.annotations(2).isEmpty() && !Configs.USE_SIM_LOC);
        assertEquals(here, user.text(PAGE, R.id.map_poi_name));
        assertEquals("当前位置：", user.text(PAGE, R.id.current_address));

        // chosen again, and back: the list is searched from there
        user.tap(me.x - 2, me.y - 1);
        // A tap near my marker chooses a point again, and the wait ends once USE_SIM_LOC is back
        // on and the name no longer starts with the in-progress text.
        user.until(() -> Configs.USE_SIM_LOC && !user.text(PAGE, R.id.map_poi_name).startsWith("正在"));
        assertEquals("北京西单西城区西单北大街110号", user.text(PAGE, R.id.map_poi_name));
        user.click(PAGE, R.id.btn_home);
        ListView list = StartApp.placeList(user.app);
        // The first row and its distance show that the search now runs from the chosen point, not
        // from the fix.
        user.until(() -> ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().equals("宣武门代售点"));
        assertEquals("759m", ((TextView) list.getChildAt(0).findViewById(R.id.tv_distance)).getText());
        assertEquals("设定位置：北京西单西城区西单北大街110号", user.text(R.id.animator, R.id.main_current_address) + user.text(R.id.animator, R.id.my_loc));
    }

    /** The page to choose a location, with the fix in and the first-use hint tapped away. */
    static MapUser withFix() throws Exception {
        // The fix is given after the page opens, and the hint is tapped once the name is geocoded.
        MapUser user = MapUser.chooseLocationBeforeAFix();
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        user.until(() -> user.text(PAGE, R.id.map_poi_name).startsWith("北京"));
        user.click(PAGE, R.id.map_toast);
        return user;
    }

    static String row(ListView list, int position, int id) {
        // ListView has children only for visible rows, so the position is turned into a child
        // index; a row scrolled out of view gives null and this call throws.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row of a list on the page. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** The business areas of the city, from their tab. */
    static ListView businessAreas(MapUser user) {
        user.click(PAGE, R.id.btn_business);
        ListView areas = (ListView) user.view(PAGE, R.id.business_poi_list);
        // The tab fills its list asynchronously, so callers get the list once it is shown with at
        // least one row.
        user.until(() -> areas.isShown() && areas.getChildCount() > 0);
        return areas;
    }

    @Test
    public void businessAreaOfTheCityIsChosenFromItsLetterAndTheListSearchedThere() throws Exception {
        MapUser user = withFix();
        ListView areas = businessAreas(user);
        // The twelve entries mix headers and areas: row 0 is the current-city header, row 1 the
        // city, row 2 the letter C and row 3 an area.
        assertEquals(12, areas.getAdapter().getCount());
        assertEquals("当前城市", row(areas, 0, R.id.business_poi_name));
        assertEquals("北京", row(areas, 1, R.id.business_poi_name));
        assertEquals("C", row(areas, 2, R.id.business_poi_name));
        assertEquals("崇文门", row(areas, 3, R.id.business_poi_name));

        // a finger on W of the index: the list goes to the W areas, as far as it can scroll
        View letters = user.view(PAGE, R.id.letterListView);
        long t = SystemClock.uptimeMillis();
        // The index is taken as 27 equal slots, and 23.5/27 of its height is the middle of slot 23
        // counting from 0; x=5 stays inside its left edge.
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 23.5f / 27, 0));
        // At the end of the scroll, the first visible position equals the count less the visible
        // children, and row 7 is then on screen for row() to read.
        user.until(() -> areas.getFirstVisiblePosition() == areas.getCount() - areas.getChildCount());
        assertEquals("王府井", row(areas, 7, R.id.business_poi_name));

        tapRow(areas, 7);
        ListView list = StartApp.placeList(user.app);
        user.until(() -> ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().equals("王府井代售点"));
        assertEquals("设定位置：北京王府井", user.text(R.id.animator, R.id.main_current_address) + user.text(R.id.animator, R.id.my_loc));
        // The area's coordinates become the sim point in microdegrees: 39913000 is 39.913000
        // degrees.
        assertEquals(39913000, user.app.getSimPoint().getLatitudeE6());
        assertEquals(116410900, user.app.getSimPoint().getLongitudeE6());
    }

    @Test
    public void switchingCityListsItsAreasToChooseFrom() throws Exception {
        MapUser user = withFix();
        ListView areas = businessAreas(user);
        tapRow(areas, 1);
        ListView cities = (ListView) user.view(PAGE, R.id.all_city_list);
        user.until(() -> cities.isShown() && cities.getChildCount() > 0);
        assertEquals("切换城市", user.text(PAGE, R.id.title_text));
        assertEquals("热门城市", row(cities, 0, R.id.business_poi_name));
        assertEquals("上海", row(cities, 2, R.id.business_poi_name));
        assertEquals("S", row(cities, 6, R.id.business_poi_name));

        tapRow(cities, 2);
        // The areas list is reused: choosing Shanghai refills it with that city at row 1 and the
        // selected-city header at row 0.
        user.until(() -> areas.isShown() && row(areas, 1, R.id.business_poi_name).equals("上海"));
        assertEquals("去别的地方", user.text(PAGE, R.id.title_text));
        assertEquals("已选择的城市", row(areas, 0, R.id.business_poi_name));
        assertEquals("陆家嘴", row(areas, 3, R.id.business_poi_name));
        // the map tab: the chosen place moves to the city's centre
        user.click(PAGE, R.id.btn_map);
        assertEquals("上海", user.text(PAGE, R.id.map_poi_name));
        // The marker's lat is in units of 1e-5 degree and the map centre in 1e-6: 31.23040 degrees
        // is 3123040 and 31230400, hence the division by 10.
        assertEquals(3123040, user.annotations(2).get(0).get("lat"));
        assertEquals(3123040, user.map().getMapCenter().getLatitudeE6() / 10);

        user.click(PAGE, R.id.btn_business);
        user.until(() -> areas.isShown());
        tapRow(areas, 3);
        // the list searched from 陆家嘴: the city's outlets, nearest first
        ListView list = StartApp.placeList(user.app);
        user.until(() -> row(list, 0, R.id.tv_name).equals("人民广场代售点"));
        assertEquals("设定位置：上海陆家嘴", user.text(R.id.animator, R.id.main_current_address) + user.text(R.id.animator, R.id.my_loc));
        assertEquals(31239700, user.app.getSimPoint().getLatitudeE6());
    }

    @Test
    public void keywordSearchNearTheChosenPointPagesOnAndChoosesAPlace() throws Exception {
        MapUser user = withFix();
        Point station = user.at(new GeoPoint(39903000, 116426000));
        user.tap(station.x, station.y);
        user.until(() -> Configs.USE_SIM_LOC && !user.text(PAGE, R.id.map_poi_name).startsWith("正在"));
        user.click(PAGE, R.id.btn_keyword_search);
        assertTrue(user.view(PAGE, R.id.ll_keyword_search).isShown());
        EditText keyword = (EditText) user.view(PAGE, R.id.map_search_poi);
        ListView found = (ListView) user.view(PAGE, R.id.map_search_poi_list);

        keyword.setText("天坛");
        user.click(PAGE, R.id.btn_map_search);
        // A keyword with no result near the chosen point gives the no-results toast.
        user.until(() -> "暂无结果，请更换关键字搜索".equals(ShadowToast.getTextOfLatestToast()));
        String port = System.getProperty("http.proxyPort");
        // With port 1 as the HTTP proxy, the next search is expected to fail with the network
        // toast, and the saved value is put back right after.
        System.setProperty("http.proxyPort", "1");
        keyword.setText("火车票代售点");
        user.click(PAGE, R.id.btn_map_search);
        user.until(() -> "网络不给力哦".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("http.proxyPort", port);

        // ten the nearest first, and a footer for the rest
        user.click(PAGE, R.id.btn_map_search);
        user.until(() -> found.getAdapter() != null && found.getChildCount() > 0);
        // Ten places plus the footer row make 11 entries.
        assertEquals(11, found.getAdapter().getCount());
        assertEquals("火车票代售点(北京站)", row(found, 0, R.id.poi_name));
        assertEquals("东城区北京站街6号", row(found, 0, R.id.poi_address));
        // The footer must be scrolled into view before getChildAt can reach it.
        found.setSelection(10);
        user.until(() -> found.getLastVisiblePosition() == 10);
        // the next page fails on the network; the footer stays and a second tap loads that page
        int toasts = ShadowToast.shownToastCount();
        System.setProperty("http.proxyPort", "1");
        found.getChildAt(10 - found.getFirstVisiblePosition()).findViewById(R.id.ll_list_footer).performClick();
        user.until(() -> ShadowToast.shownToastCount() > toasts);
        System.setProperty("http.proxyPort", port);
        assertEquals("网络不给力哦", ShadowToast.getTextOfLatestToast());
        // A failed page adds no rows and keeps the footer, so the same tap can be tried again.
        assertEquals(11, found.getAdapter().getCount());
        found.setSelection(10);
        user.until(() -> found.getLastVisiblePosition() == 10);
        found.getChildAt(10 - found.getFirstVisiblePosition()).findViewById(R.id.ll_list_footer).performClick();
        user.until(() -> found.getAdapter().getCount() == 12);

        found.setSelection(11);
        user.until(() -> found.getLastVisiblePosition() == 11);
        assertEquals("火车票代售点(中关村)", row(found, 11, R.id.poi_name));

        found.setSelection(0);
        user.until(() -> found.getFirstVisiblePosition() == 0);
        // Row 1 sets the chosen place, and the main page's label changes before the list's new
        // search finishes.
        tapRow(found, 1);
        ListView list = StartApp.placeList(user.app);
        assertEquals("设定位置：北京火车票代售点(东单)", user.text(R.id.animator, R.id.main_current_address) + user.text(R.id.animator, R.id.my_loc));
        user.until(() -> ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().equals("建国门代售点"));
        assertEquals(39909000, user.app.getSimPoint().getLatitudeE6());
    }
}
