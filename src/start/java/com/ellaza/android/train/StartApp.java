package com.ellaza.android.train;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.map.overlay.MyLocOverlay;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.train.service.CoreService;
import com.ellaza.android.train.service.EnterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import replacement.ContentServer;
import replacement.ReplacementServer;
import replacement.SearchServer;
import replacement.UserServer;

/**
 * The app's start, under Robolectric (its host here): starts the replacement servers on
 * 127.0.0.1, launches MainActivity as Android would, gives the device a GPS fix in central
 * Beijing, waits for the first screen with the ticket outlets near that fix, prints what it shows
 * and saves it as target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** A WGS-84 fix near Qianmen, Beijing. */
    public static final double LAT = 39.9003, LNG = 116.3916;

    /** Starts the servers, lets Android's binding of CoreService reach the service, and launches the app. */
    public static ActivityController<MainActivity> launch(Intent intent) throws IOException {
        ContentServer.start();
        // the navigation plug-in's download, which the app's HttpClient fetches without the proxy
        Configs.NAVI_BEE_URL = "http://127.0.0.1:" + ReplacementServer.start() + "/download/Navi_Bee.apk";
        ReplacementServer.register("poi.example", new SearchServer());
        ReplacementServer.register(UserServer.HOST, new UserServer());
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no binding or GPS fix left from an earlier run in this JVM
        ReflectionHelpers.setStaticField(EnterService.class, "mService", null);
        ReflectionHelpers.setStaticField(EnterService.class, "isBindingService", false);
        Configs.isGpsLocSuccess = false;
        ReflectionHelpers.setStaticField(MyLocOverlay.class, "_MyLocOverlay", null);
        ReflectionHelpers.setStaticField(GLOverlayManager.class, "selectedAnnotation", null);
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        Intent bind = new Intent("com.ellaza.android.train.service.CoreService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CoreService.class), service.onBind(bind));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        run(controller.get(), () -> controller.get().isPageExits(4));
        return controller;
    }

    /**
     * Runs the device until done holds: the main looper in steps of 16 ms with the window drawn at
     * each step, as a display would (view animations end only when drawn), while background work
     * goes on. Fails after 20 s.
     */
    public static void run(Activity activity, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() > 0) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                        SystemClock.uptimeMillis());
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Leaves the app as a user does; its onDestroy ends the process with System.exit, which is kept
     * here from ending this JVM.
     */
    public static void exit(ActivityController<MainActivity> controller) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessExit();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            controller.pause().stop().destroy();
        } catch (ProcessExit expected) {
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static class ProcessExit extends SecurityException {
    }

    /** The device's GPS reports a fix. */
    public static void giveFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /** The first screen's list of places, once it has rows. */
    public static ListView placeList(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        run(activity, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** The index of the page the app is on. */
    public static int current(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mCurrentPageIndex");
    }

    /** The root view of page n. */
    public static View page(MainActivity activity, int n) {
        return ReflectionHelpers.<Map<Integer, View>>getField(activity, "mHt_PageViews").get(n);
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        giveFix(LAT, LNG);
        ListView list = placeList(activity);
        TextView myLoc = (TextView) activity.findViewById(R.id.my_loc);
        run(activity, () -> !myLoc.getText().toString().startsWith(activity.getString(R.string.location_ing)));
        // the rows laid out down to the list's end or its last row
        run(activity, () -> !list.isLayoutRequested() && (list.getLastVisiblePosition() == list.getAdapter().getCount() - 1
                || list.getChildAt(list.getChildCount() - 1).getBottom() >= list.getHeight()));

        System.out.println("title:    " + ((TextView) activity.findViewById(R.id.animator).findViewById(R.id.title_text)).getText());
        System.out.println("location: " + ((TextView) activity.findViewById(R.id.main_current_address)).getText() + myLoc.getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.tv_name);
            if (name != null) {
                System.out.println("row " + (i + 1) + ":    " + name.getText() + "  "
                        + ((TextView) row.findViewById(R.id.tv_distance)).getText() + "  "
                        + ((TextView) row.findViewById(R.id.tv_snippet)).getText());
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screen.png");
        try (FileOutputStream png = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen:   " + out.getAbsolutePath());
    }
}
