/*
 * Tests the route page reached from a place's tip on the map of places: walking, car and bus
 * routes, stepping a bubble through a route, and network failure and cancel. They also test which
 * navigation target is chosen by the packages installed, including downloading the plug-in. Route
 * lines are read from the engine's overlays, and markers from user.annotations by kind: 7 is the
 * step bubble and 2001 the place's marker. Installed packages are faked through Robolectric's
 * package manager shadow, and network failure through the HTTP proxy port.
 */
package com.ellaza.android.map.overlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.R;
import com.ellaza.android.train.StartApp;
import com.ellaza.android.train.common.ItemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import maprender.ShadowGLMap;
import maprender.ShadowGLOverlayJNI;

/** The route to a place (page 2002) and navigation, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MapRoutePageTest {

    private static final int PAGE = R.id.rl_map_route;

    @After
    public void endProcess() {
        Configs.destroy();
        // Put back to true, since the navigation test turns it off.
        Configs.isOpenNaviBee = true;
    }

    /** On the map of places: taps the place's marker, then the route button of its tip. */
    static void routeTo(MapUser user, String name) {
        // If several items share the name, the last one is used.
        ItemInfo place = null;
        for (ItemInfo item : user.app.getPoiTmpDatas()) {
            if (item.mName.equals(name)) {
                place = item;
            }
        }
        View tip = user.tip(place);
        user.tap(user.at(place), tip, tip.findViewById(R.id.btn_right));
        // Waits for the page and for the step bubble, kind 7, which drawing the route adds.
        user.until(() -> user.app.findViewById(PAGE).isShown() && !user.annotations(7).isEmpty());
    }

    /** Whether each line of the route is dashed, as the engine holds them: the whole path first. */
    private static List<Boolean> dashed() {
        List<Boolean> out = new ArrayList<Boolean>();
        // One Boolean per overlay, in the engine's order.
        for (long h : ShadowGLMap.map(GLMapRenderer.glmap).overlays) {
            out.add((Boolean) ShadowGLOverlayJNI.get(h).get("dashed"));
        }
        return out;
    }

    /** The step bubble: its text, and whether it stands on the point's pixel. */
    private static String bubble(MapUser user) {
        Map<String, Object> b = user.annotations(7).get(0);
        // The bubble must be the map's selected annotation; its handle is found by matching the
        // same shadow map object with ==, and findFirst().get() throws if none matches.
        assertEquals(ShadowGLMap.map(GLMapRenderer.glmap).selected, (long) ShadowGLMap.map(GLMapRenderer.glmap).annotations
                .stream().filter(h -> ShadowGLOverlayJNI.get(h) == b).findFirst().get());
        return (String) b.get("title");
    }

    private static int background(MapUser user, int id) {
        return shadowOf(user.view(PAGE, id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void routeByWalkCarAndBusStepsThroughItsSegments() throws Exception {
        MapUser user = MapPoisPageTest.openMap(MapUser.startWithFix());
        routeTo(user, "前门代售点");
        // near enough to walk: dashed legs, via points, the end and the step bubble at the start
        assertEquals(R.drawable.btn_route_walk_press, background(user, R.id.btn_route_walk));
        // Five lines: the solid whole path, then four dashed legs.
        assertEquals(Arrays.asList(false, true, true, true, true), dashed());
        assertEquals("起点位置", bubble(user));
        // The bubble starts on my marker, kind 1.
        assertEquals(MapUser.point(user.annotations(1).get(0)).getLatitudeE6(), MapUser.point(user.annotations(7).get(0)).getLatitudeE6());
        Point start = user.at(MapUser.point(user.annotations(7).get(0)));
        Point end = user.at(MapUser.point(user.annotations(2003).get(0)));
        // the map is zoomed to the route's size, and centred on the bubble
        assertTrue(start.y - end.y < user.map().getHeight() && start.y - end.y > user.map().getHeight() / 10);
        assertEquals(user.map().getWidth() / 2, start.x);
        // At step 0 previous is disabled; after two next clicks the third and last step disables
        // next, so this walk has three steps.
        assertTrue(!user.view(PAGE, R.id.btn_route_previous).isEnabled());

        user.click(PAGE, R.id.btn_route_next);
        assertEquals("向东步行81m", bubble(user));
        user.click(PAGE, R.id.btn_route_next);
        assertTrue(bubble(user).startsWith("向北步行"));
        assertTrue(!user.view(PAGE, R.id.btn_route_next).isEnabled());
        user.click(PAGE, R.id.btn_route_previous);
        user.click(PAGE, R.id.btn_route_previous);
        assertEquals("起点位置", bubble(user));
        // the step bubble is registered on the map
        assertTrue(user.map().getOverlays().contains(user.app.getBubbleOverlay()));

        user.click(PAGE, R.id.btn_route_car);
        user.until(() -> !user.annotations(7).isEmpty());
        // By car, every line is solid.
        assertEquals(Arrays.asList(false, false, false, false, false), dashed());
        assertEquals(R.drawable.btn_route_car_press, background(user, R.id.btn_route_car));

        // no bus for so short a way: a notice, and the place's marker
        user.click(PAGE, R.id.btn_route_bus);
        user.until(() -> !user.annotations(2001).isEmpty());
        assertEquals("暂无出行路线,请选择其他出行方式", ShadowToast.getTextOfLatestToast());
        assertTrue(dashed().isEmpty() && user.annotations(7).isEmpty());

        // the network down: the loading stays until back cancels the search
        String port = System.getProperty("http.proxyPort");
        // With port 1 as the HTTP proxy, the walk search gets no answer, and after 1000 ms the
        // loading dialog is still up with nothing drawn.
        System.setProperty("http.proxyPort", "1");
        user.click(PAGE, R.id.btn_route_walk);
        user.idle(1000);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && dashed().isEmpty());
        // Back is sent as a down and an up to the dialog itself, which cancels the search; the
        // port is restored before waiting for the dialog to close.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.setProperty("http.proxyPort", port);
        user.until(() -> !loading.isShowing());
        assertTrue(user.app.findViewById(PAGE).isShown());

        // back: the map of places again
        user.click(PAGE, R.id.btn_home);
        // Home leaves the route: the place's marker goes and the first page's seven tips return.
        user.until(() -> user.app.findViewById(R.id.rl_map_pois).isShown() && user.annotations(2001).isEmpty()
                && ((ViewGroup) user.app.findViewById(R.id.maptipview)).getChildCount() == 7);
    }

    @Test
    public void busRouteFromAChosenBusinessArea() throws Exception {
        MapUser user = MapLocPageTest.withFix();
        MapLocPageTest.tapRow(MapLocPageTest.businessAreas(user), 7);
        StartApp.placeList(user.app);
        MapPoisPageTest.openMap(user);
        // The header before paging, so the wait below can see it change.
        String first = user.text(R.id.rl_map_pois, R.id.tv_map_header_middle);
        // the next page is asked for only while no answer of the list's search is pending
        user.until(() -> !user.app.getMainSearcher().isSearching());
        user.click(R.id.rl_map_pois, R.id.btn_poi_next);
        user.until(() -> !user.text(R.id.rl_map_pois, R.id.tv_map_header_middle).equals(first));
        // After paging, the place is looked up among the newly shown places.
        routeTo(user, "建国门代售点");
        // by bus from the chosen point: walk to a stop, ride, walk on
        user.click(PAGE, R.id.btn_route_bus);
        user.until(() -> !user.annotations(7).isEmpty());
        assertEquals(R.drawable.btn_route_bus_press, background(user, R.id.btn_route_bus));
        // Eight lines: the solid whole path, three dashed legs, a solid one, then three dashed.
        assertEquals(Arrays.asList(false, true, true, true, false, true, true, true), dashed());
        // Three steps on from the start reach the ride, whose bubble names the stops and the
        // distance.
        for (int step = 0; step < 3; step++) {
            user.click(PAGE, R.id.btn_route_next);
        }
        assertEquals("乘公交从王府井到北京站 2.4km", bubble(user));
    }

    private static void install(String packageName, boolean installed) {
        // Adds a PackageInfo carrying only the name, or removes the package, in the shadow package
        // manager the app queries.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            pm.installPackage(info);
        } else {
            pm.removePackage(packageName);
        }
    }

    @Test
    public void navigationGoesToWhatIsInstalled() throws Exception {
        MapUser user = MapPoisPageTest.openMap(MapUser.startWithFix());
        routeTo(user, "前门代售点");
        ShadowActivity app = shadowOf(user.app);
        // the navigation plug-in, when installed
        install(Configs.MAPNAVI_PACKAGE_NAME, true);
        user.click(PAGE, R.id.btn_start_navi);
        Intent bee = app.getNextStartedActivity();
        assertEquals("mapbar.intent.action.navibee", bee.getAction());
        // The data carries the name, then longitude and latitude in units of 1e-5 degree: 11639880
        // is 116.39880.
        assertEquals("navigation://bee/前门代售点;11639880,3990600", bee.getDataString());
        assertEquals(user.app.getMyLocation(), bee.getParcelableExtra("loc"));

        // without the offer of the plug-in: the map app, the plug-in, the navigation app, the web
        Configs.isOpenNaviBee = false;
        install(Configs.MAP_PACKAGE_NAME, true);
        user.click(PAGE, R.id.btn_start_navi);
        // The map app gets the current address, then the place's longitude and latitude in
        // degrees.
        assertEquals("nav:" + user.app.getCurrentAddress() + ",116.3988,39.906", app.getNextStartedActivity().getDataString());
        install(Configs.MAP_PACKAGE_NAME, false);
        user.click(PAGE, R.id.btn_start_navi);
        // With the map app gone, the installed plug-in is started after a toast.
        assertEquals("正在启动导航插件", ShadowToast.getTextOfLatestToast());
        assertEquals("mapbar.intent.action.navibee", app.getNextStartedActivity().getAction());
        install(Configs.MAPNAVI_PACKAGE_NAME, false);
        install(Configs.NAVIGATION_PACKAGE_NAME, true);
        user.click(PAGE, R.id.btn_start_navi);
        Intent navigation = app.getNextStartedActivity();
        assertEquals("com.ellaza.android.navigation.DisclaimerActivity", navigation.getComponent().getClassName());
        // The navigation app gets the place's name where the map app got the current address.
        assertEquals("nav:前门代售点,116.3988,39.906", navigation.getDataString());
        install(Configs.NAVIGATION_PACKAGE_NAME, false);
        user.click(PAGE, R.id.btn_start_navi);
        // getNowUsePoint holds latitude at index 0 and longitude at 1, so the web link puts index
        // 1 first, longitude before latitude, as for the destination.
        double[] from = user.app.getNowUsePoint();
        assertEquals("http://m.maps-site.example/#wf=nav&nt=0&on=" + user.text(R.id.animator, R.id.my_loc) + "&dn=前门代售点&ol="
                + from[1] + "," + from[0] + "&dl=116.3988,39.906", app.getNextStartedActivity().getDataString());
    }

    private static CharSequence latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string instead of null when no alert is showing, so until predicates can
        // call equals on it.
        return alert != null && alert.isShowing() ? shadowOf(alert).getMessage() : "";
    }

    /** Navigation without the plug-in offers its download, and the user takes it. */
    private static void downloadOffered(MapUser user) {
        // With no plug-in installed, navigating asks whether to download it.
        user.click(PAGE, R.id.btn_start_navi);
        user.until(() -> latestAlert().equals("导航需要先下载导航插件，现在下载吗？"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void navigationPluginIsDownloadedAndOfferedToInstall() throws Exception {
        MapUser user = MapPoisPageTest.openMap(MapUser.startWithFix());
        routeTo(user, "前门代售点");
        // a memory card with 40 MB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10240, 10240, 10240);
        // a server that takes the request and says nothing: the user turns to the browser
        String contentServer = Configs.NAVI_BEE_URL;
        // Port 0 picks a free local port, and the socket takes the connection into its backlog but
        // does not answer, so the download stays on its progress dialog; try-with-resources closes
        // the socket after the browser check.
        try (ServerSocket silent = new ServerSocket(0)) {
            Configs.NAVI_BEE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/download/Navi_Bee.apk";
            downloadOffered(user);
            user.until(() -> latestAlert().equals("正在下载导航插件"));
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.use_browser).performClick();
            // The use-browser button opens the download URL itself.
            assertEquals(Configs.NAVI_BEE_URL, shadowOf(user.app).getNextStartedActivity().getDataString());
        }

        // The normal URL is restored before the real download.
        Configs.NAVI_BEE_URL = contentServer;
        downloadOffered(user);
        // the download shows its progress, then the install is offered
        user.until(() -> latestAlert().equals("正在下载导航插件") || latestAlert().equals("安装导航插件"));
        user.until(() -> latestAlert().equals("安装导航插件"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        user.until(() -> shadowOf(user.app).peekNextStartedActivity() != null);
        Intent install = shadowOf(user.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("Navi_Bee.apk", apk.getName());
        // The saved file must match the local APK file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/aapt/Navi_Bee.apk")), Files.readAllBytes(apk.toPath()));

        // downloaded once: the next navigation offers the install at once
        user.click(PAGE, R.id.btn_start_navi);
        // With the file already downloaded, the install offer comes at once, without the download
        // question.
        user.until(() -> latestAlert().equals("安装导航插件") && ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
