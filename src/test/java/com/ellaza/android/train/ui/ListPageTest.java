/*
 * Robolectric tests that drive the app's place list as a user would. Each test launches
 * MainActivity through StartApp, supplies a location fix, then uses StartApp.run to step the
 * activity until a condition holds before checking views. The tests cover paging, row templates,
 * compass arrows, network failure and the location popup. Configs and DataContainer keep static
 * state across launches, so endProcess clears them after every test. rowsOfEachTemplate also calls
 * endProcess itself between launches so that each template starts from a fresh process state.
 */
package com.ellaza.android.train.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellaza.android.train.Configs;
import com.ellaza.android.train.DataContainer;
import com.ellaza.android.train.MainActivity;
import com.ellaza.android.train.R;
import com.ellaza.android.train.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The first screen, the list of places near the user, as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class ListPageTest {

    @After
    public void endProcess() {
        // Clearing both statics here stops a later launch from inheriting the previous test's
        // config, channels or loaded places.
        Configs.destroy();
        DataContainer.recycle();
    }

    /** The app started with a fix in central Beijing, once its list shows places. */
    static MainActivity start() throws Exception {
        // The activity must exist before the fix arrives; placeList then waits until rows from
        // that fix appear.
        MainActivity activity = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        StartApp.placeList(activity);
        return activity;
    }

    /** The names of the list's place rows, as the list builds them. */
    private static List<String> names(ListView list) {
        // Rows are built with a null convertView, so every name comes from a fresh view and not
        // from whatever the ListView has on screen.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only view type 0 is a place row; any other type is skipped.
            if (list.getAdapter().getItemViewType(i) == 0) { // not the footer
                names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void listShowsPlacesAndTheFooterLoadsTheNextPageOnce() throws Exception {
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals("[大栅栏代售点, 崇文门代售点, 前门代售点, 东单代售点, 正义路代售点, 和平门代售点, 天安门东代售点]",
                names(list).toString());
        // The count before paging includes the footer, and the wait below compares against it.
        int first = list.getAdapter().getCount();
        // Selecting the last position scrolls the footer into the ListView's attached children, so
        // findViewById can reach it.
        list.setSelection(first - 1);
        StartApp.run(activity, () -> list.findViewById(R.id.ll_list_footer) != null);
        list.findViewById(R.id.ll_list_footer).performClick();
        // The wait ends as soon as the adapter count changes, which happens once the next page is
        // added.
        StartApp.run(activity, () -> list.getAdapter().getCount() != first);
        List<String> names = names(list);
        // The first page held 7 places, so 16 names means 9 more were appended; the HashSet check
        // then shows that no place repeats across the two pages.
        assertEquals(16, names.size());
        assertEquals(16, new HashSet<String>(names).size());
        assertEquals("东四代售点", names.get(15));
        // the footer offers the next page again
        list.setSelection(list.getAdapter().getCount() - 1);
        StartApp.run(activity, () -> list.findViewById(R.id.ll_list_footer) != null);
        assertEquals(activity.getString(R.string.list_footer_more),
                ((TextView) list.findViewById(R.id.btn_list_footer)).getText().toString());
    }

    @Test
    public void rowsOfEachTemplate() throws Exception {
        // The normal template shows the address and has no rating bar at all, so findViewById
        // returns null.
        ListView list = templateList("normal");
        View row = list.getChildAt(0);
        assertEquals("北京市西城区大栅栏街21号", ((TextView) row.findViewById(R.id.tv_address)).getText());
        assertEquals(null, row.findViewById(R.id.ratingBar));
        // The statics are cleared so the next templateList launch reads the edited channel afresh.
        endProcess();

        list = templateList("common");
        row = list.getChildAt(2);
        assertEquals("前门代售点", ((TextView) row.findViewById(R.id.tv_name)).getText());
        // In the common template the group-buy badge shows for this row while the favourable badge
        // stays hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_discount_groupbuy).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_discount_favorable).getVisibility());
        endProcess();

        list = templateList("weibo");
        row = list.getChildAt(0);
        assertEquals("大栅栏代售点", ((TextView) row.findViewById(R.id.tv_name)).getText());
        assertEquals(View.GONE, row.findViewById(R.id.img_content_icon).getVisibility());

        // For the remaining aliases, the test only checks that the first row still names the
        // nearest place.
        for (String alias : new String[] {"cate", "perform", "picture", "groupbuy", "film"}) {
            endProcess();
            row = templateList(alias).getChildAt(0);
            assertEquals("大栅栏代售点", ((TextView) row.findViewById(R.id.tv_name)).getText());
        }
    }

    /** The list of a channel whose rows use the template alias. */
    private static ListView templateList(String alias) throws Exception {
        // Editing the first local channel before start() makes the launched list use this alias;
        // endProcess discards the edit afterwards.
        DataContainer.getLocalChannels(org.robolectric.RuntimeEnvironment.getApplication(), "guidechannels.txt").get(0)
                .put("templateAlias", alias);
        return StartApp.placeList(start());
    }

    @Test
    public void compassArrowsTurnWithTheHeading() throws Exception {
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list);
        View arrow = list.getChildAt(0).findViewById(R.id.img_arrow);
        // Each arrow keeps its current bearing in degrees as a Float tag.
        float bearing = (Float) arrow.getTag();
        long later = SystemClock.uptimeMillis() + 1000; // the arrows turn from a second after the rows came
        StartApp.run(activity, () -> SystemClock.uptimeMillis() > later);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // An orientation event with azimuth 30 stands for the device heading 30 degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[] {30, 0, 0}).build());
        StartApp.run(activity, () -> (Float) arrow.getTag() != bearing);
        // The arrow turns back by the heading, wrapped into positive degrees: bearing − 30 + 360 =
        // bearing + 330.
        assertEquals(bearing + 330, (Float) arrow.getTag(), 1e-3);
        // The turn is animated, not just applied.
        assertTrue(arrow.getAnimation() != null);
    }

    @Test
    public void emptyResultOnNetworkFailureThenRetry() throws Exception {
        // Binding port 0 picks a free port, and closing it before use leaves nothing listening
        // there, so connections are refused.
        ServerSocket closed = new ServerSocket(0);
        MainActivity activity = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        String port = System.getProperty("http.proxyPort");
        // Pointing the HTTP proxy at the closed port makes every request from the list fail.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        View empty = activity.findViewById(R.id.list_channel_404);
        try {
            StartApp.giveFix(StartApp.LAT, StartApp.LNG);
            StartApp.run(activity, () -> empty.getVisibility() == View.VISIBLE);
        } finally {
            // The proxy is restored even if the wait fails, so later tests can reach the network.
            System.setProperty("http.proxyPort", port);
        }
        // Tapping back retries the search, and with the proxy restored the list loads.
        activity.findViewById(R.id.img_channel_back).performClick();
        ListView list = StartApp.placeList(activity);
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().endsWith("代售点"));
    }

    @Test
    public void locationPopupSearchesAtTheCurrentPlaceOrOpensTheMap() throws Exception {
        MainActivity activity = start();
        TextView myLoc = (TextView) activity.findViewById(R.id.my_loc);
        activity.findViewById(R.id.ll_list_myloc).performClick();
        // The popup is held in private fields, so it is read by reflection through listPage and
        // then locWindow.
        PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "listPage"), "locWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_current_loc).performClick();
        assertTrue(!popup.isShowing());
        // Until a new fix arrives, the location label shows the locating text.
        assertEquals(activity.getString(R.string.location_ing), myLoc.getText());
        long later = SystemClock.uptimeMillis() + 1000; // the GPS reports at most every 500 ms
        StartApp.run(activity, () -> SystemClock.uptimeMillis() > later);
        // A fix slightly east of the first one reorders the list, so the nearest place changes.
        StartApp.giveFix(39.9075, 116.4300);
        ListView list = (ListView) activity.findViewById(R.id.list);
        StartApp.run(activity, () -> "建国门代售点".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText()));

        activity.findViewById(R.id.ll_list_myloc).performClick();
        popup.getContentView().findViewById(R.id.ll_other_loc_window).performClick();
        StartApp.run(activity, () -> activity.findViewById(R.id.rl_map_myloc).isShown());
        assertEquals(2000, StartApp.current(activity));
    }
}
