/*
 * Drives MainActivity and the components around it from launch, through StartApp, as a user, the
 * system and other apps would reach them. Tests give a location fix and then use StartApp.run to
 * keep the main thread going until the UI reaches an expected state. They check the place list,
 * the location bar, saved preferences, started intents, dialogs, toasts and notifications.
 * OutCallActivity is judged by what it starts and by finishing in onCreate, while GuideReceiver
 * and PushNotifier are called directly. Configs.destroy is called after each test.
 */
package com.ellaza.android.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.push.PushNotifier;
import com.ellaza.map.CoordinateConverter;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import replacement.ReplacementServer;

/** The app from its start, as a user and other apps reach it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Robolectric's application, whose preferences, package manager, notification manager and
     * broadcasts the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        Configs.destroy();
    }

    private static String text(Activity activity, int id) {
        // Ids are looked up under the list page's root R.id.animator.
        return ((TextView) activity.findViewById(R.id.animator).findViewById(id)).getText().toString();
    }

    /** The address the location bar shows once the inverse geocoder has answered. */
    private static String geocodedAddress(MainActivity activity) {
        // Waits until the bar starts with the fix's city; before the geocoder answers, it shows
        // the placeholder seen in the failure test.
        StartApp.run(activity, () -> text(activity, R.id.my_loc).startsWith("北京"));
        return text(activity, R.id.my_loc);
    }

    @Test
    public void startListsPlacesNearTheFixUnderTheGeocodedAddress() throws Exception {
        MainActivity activity = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals("周边火车票代售点", text(activity, R.id.title_text));
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        ListView list = StartApp.placeList(activity);
        assertEquals("大栅栏代售点", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText());
        assertEquals("250m", ((TextView) list.getChildAt(0).findViewById(R.id.tv_distance)).getText());

        assertEquals("北京王府井东城区前门大街30号", geocodedAddress(activity));
        // the app's location is the fix moved once to the map's datum
        double[] lngLat = CoordinateConverter.convert(StartApp.LAT, StartApp.LNG);
        assertEquals(lngLat[1], activity.getMyLocation().getLatitude(), 2e-6);
        assertEquals(lngLat[0], activity.getMyLocation().getLongitude(), 2e-6);
    }

    @Test
    public void geocoderFailureKeepsTheFixAndThePlaceholderAddress() throws Exception {
        MainActivity activity = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        AtomicBoolean refused = new AtomicBoolean();
        // Every request to the host now gets a 500, and refused records that the geocoder did
        // reach it.
        ReplacementServer.register("poi.example", ex -> {
            ReplacementServer.send(ex, 500, "text/plain", "down");
            refused.set(true);
        });
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        StartApp.run(activity, refused::get);
        // After the refusal the app runs another 500 ms, so a late change to the bar would have
        // shown before the checks.
        long settled = System.currentTimeMillis() + 500;
        StartApp.run(activity, () -> System.currentTimeMillis() > settled);
        assertEquals("当前位置", text(activity, R.id.my_loc));
        double[] lngLat = CoordinateConverter.convert(StartApp.LAT, StartApp.LNG);
        assertEquals(lngLat[1], activity.getMyLocation().getLatitude(), 2e-6);
        assertEquals(lngLat[0], activity.getMyLocation().getLongitude(), 2e-6);
    }

    @Test
    public void lastLocationIsRememberedAcrossRuns() throws Exception {
        ActivityController<MainActivity> first = StartApp.launch(new Intent(Intent.ACTION_MAIN));
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        String address = geocodedAddress(first.get());
        // A copy is taken because the first activity is gone after exit.
        Location fix = new Location(first.get().getMyLocation());
        StartApp.exit(first);

        MainActivity second = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        // No fix is given to the second run, so its location and city can only come from what the
        // first run saved.
        assertEquals(fix.getLatitude(), second.getMyLocation().getLatitude(), 1e-9);
        assertEquals(fix.getLongitude(), second.getMyLocation().getLongitude(), 1e-9);
        assertEquals("北京", second.getCurrentCity());
        SharedPreferences saved = app.getSharedPreferences("savedchannel", Context.MODE_PRIVATE);
        // SAVED_LOCATION is a '|'-separated record that includes the city and the geocoded
        // address.
        assertTrue(saved.getString("SAVED_LOCATION", "").contains("|北京|" + address + "|"));
    }

    @Test
    public void outCallForTheChannelListShowsPlacesNearTheHandedInLocation() throws Exception {
        Location there = new Location("caller");
        there.setLatitude(39.9075);
        there.setLongitude(116.4300);
        // The data names channel "train", which becomes Configs.pushItemInfo.mId. The "loc" extra
        // is the location the list is built for.
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("channel:train,火车票代售点"));
        call.putExtra("OUT_FLAG", "CHANNEL_LIST");
        call.putExtra("loc", there);
        Intent forwarded = outCall(call);
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("train", Configs.pushItemInfo.mId);
        // without extras, or without the channel, the out-call only closes
        assertEquals(null, outCall(new Intent()));
        assertEquals(null, outCall(new Intent().putExtra("OUT_FLAG", "CHANNEL_LIST")));

        MainActivity activity = StartApp.launch(forwarded).get();
        assertEquals("showList", activity.getShowType());
        ListView list = StartApp.placeList(activity);
        // No fix is given in this test, so the first place comes from the handed-in location.
        assertEquals("建国门代售点", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText());
    }

    @Test
    public void outCallsForTheMainScreenAndThePushDialogReachTheRunningApp() throws Exception {
        ActivityController<MainActivity> controller = StartApp.launch(new Intent(Intent.ACTION_MAIN));
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        StartApp.placeList(controller.get());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // The running task list now has MainActivity on top, which OUT_FLAG "MAIN" forwards to.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        Intent main = new Intent();
        main.putExtra("OUT_FLAG", "MAIN");
        assertEquals(task.topActivity, outCall(main).getComponent());

        Intent push = new Intent();
        push.putExtra("flag", 2);
        push.putExtra("title", "春运");
        push.putExtra("text", "代售点延长营业");
        push.putExtra("url", "http://search.example/notice");
        // A push intent with flag 2 and a url is forwarded with OUT_FLAG "PUSH_DIALOG_WEB".
        // Delivering it to the running activity shows the notice dialog, and its positive button
        // opens the url with ACTION_VIEW.
        Intent forwarded = outCall(push);
        assertEquals("PUSH_DIALOG_WEB", forwarded.getStringExtra("OUT_FLAG"));
        controller.newIntent(forwarded);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("代售点延长营业", ((TextView) dialog.findViewById(R.id.notify_info)).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://search.example/notice", opened.getDataString());
    }

    /** Starts OutCallActivity with the intent and returns what it starts. */
    private Intent outCall(Intent intent) {
        // setClass points any given intent at OutCallActivity. Only create() runs, and the
        // activity must already be finishing. The result is null when nothing was started.
        intent.setClass(app, OutCallActivity.class);
        OutCallActivity caller = Robolectric.buildActivity(OutCallActivity.class, intent).create().get();
        assertTrue(caller.isFinishing());
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void upgradeResetsTheFirstUseMarks() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("SHARED_MARK_MAP_FIRST", false).commit();
        app.getSharedPreferences("launchCount", Context.MODE_PRIVATE).edit().putInt("count", 7).commit();
        // PACKAGE_REPLACED for this app's own package sets the first-use mark back to true and the
        // launch count back to 0.
        new GuideReceiver().onReceive(app, new Intent("android.intent.action.PACKAGE_REPLACED",
                Uri.parse("package:com.ellaza.android.train")));
        assertTrue(prefs.getBoolean("SHARED_MARK_MAP_FIRST", false));
        assertEquals(0, app.getSharedPreferences("launchCount", Context.MODE_PRIVATE).getInt("count", 0));

        prefs.edit().putBoolean("SHARED_MARK_MAP_FIRST", false).commit();
        new GuideReceiver().onReceive(app, new Intent("android.intent.action.PACKAGE_REPLACED",
                Uri.parse("package:other.app")));
        // For another package the mark is left false. The default of true means a missing key
        // would also fail.
        assertTrue(!prefs.getBoolean("SHARED_MARK_MAP_FIRST", true));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheDialog() throws Exception {
        PushNotifier.getInstance(app);
        // The push carries a "loc" block and a "notify" block. The notification's content intent
        // targets the class named in "clasz" and carries the flag, plus a Location whose extras
        // include the city.
        PushNotifier.handlePush("{\"result\":{\"loc\":{\"header\":{\"code\":\"7\",\"ver\":\"1\"},\"accu\":30,"
                + "\"lng\":116.39,\"lat\":39.9,\"city\":\"北京\",\"addr\":\"前门\"},\"notify\":{\"header\":{\"code\":\"7\"},"
                + "\"title\":\"春运\",\"text\":\"代售点延长营业\",\"clasz\":\"com.ellaza.android.train.OutCallActivity\","
                + "\"url\":\"http://search.example/notice\",\"flag\":2}}}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Intent opens = shadowOf(shadowOf(nm).getNotification(1002).contentIntent).getSavedIntent();
        assertEquals(OutCallActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(2, opens.getIntExtra("flag", 0));
        Location loc = opens.getParcelableExtra("loc");
        assertEquals(39.9, loc.getLatitude(), 1e-9);
        assertEquals("北京", loc.getExtras().getString("city"));

        // a second push without a location block
        PushNotifier.handlePush("{\"result\":{\"notify\":{\"header\":{\"code\":\"7\"},\"title\":\"春运\",\"text\":\"加开临客\","
                + "\"clasz\":\"com.ellaza.android.train.OutCallActivity\",\"url\":\"http://search.example/notice2\",\"flag\":2}}}");
        // The second push is posted under the same id 1002, so it replaces the first
        // notification's intent even without a location block.
        opens = shadowOf(shadowOf(nm).getNotification(1002).contentIntent).getSavedIntent();
        assertEquals("加开临客", opens.getStringExtra("text"));
    }

    @Test
    public void sharingGoesToTheMessengerOnlyWhenItIsInstalled() throws Exception {
        MainActivity activity = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        activity.weiXinShare("前门代售点 北京市东城区前门大街12号", "前门代售点", "http://short.example/t01", null);
        // With the messenger not installed, sharing only shows wx_toast1.
        assertEquals(activity.getString(R.string.wx_toast1), ShadowToast.getTextOfLatestToast());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = WXAPIFactory.MESSENGER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(messenger);
        activity.weiXinShare("前门代售点 北京市东城区前门大街12号", "前门代售点", "http://short.example/t01", null);
        // Once the messenger's package is installed the request is sent in the background, so the
        // test waits until it appears in SENT_REQUESTS.
        StartApp.run(activity, () -> !WXAPIFactory.SENT_REQUESTS.isEmpty());
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(0);
        assertEquals("前门代售点", sent.message.title);
        assertEquals("http://short.example/t01", sent.message.mediaObject.webpageUrl);

        // the messenger's answer comes back to the app, which tells the user
        int[] codes = {0, -2, -4, -3};
        int[] toasts = {R.string.errcode_success, R.string.errcode_cancel, R.string.errcode_deny, R.string.errcode_unknown};
        for (int i = 0; i < codes.length; i++) {
            activity.onNewIntent(new Intent().putExtra("errCode", codes[i]));
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backTwiceOnTheFirstScreenExits() throws Exception {
        ActivityController<MainActivity> controller = StartApp.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        // The first back press is consumed and only shows the toast. The second press finishes the
        // activity, and its last broadcast asks the launcher to install a shortcut.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
    }
}
