package com.ellaza.android.widget;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A plain activity that hosts the widget under test. It sends touches through the window and
 * draws frames, which Robolectric does not do by itself, so draw-driven animations run.
 */
public final class Screen {

    public final Activity activity;

    public Screen() {
        this(Robolectric.buildActivity(Activity.class).setup().get());
    }

    public Screen(Activity activity) {
        this.activity = activity;
    }

    public void show(View view, int width, int height) {
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        idle(0);
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    /** One touch at (x, y) in view's own coordinates, delivered by the window. */
    public void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    public void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // a list performs its click once the pressed state has shown
        idle(ViewConfiguration.getPressedStateDuration());
    }

    /** A finger drawn from (x0, y0) to (x1, y1) in steps of 16 ms, held still, then lifted. */
    public void swipe(View view, float x0, float y0, float x1, float y1, int steps) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            idle(16);
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        idle(200);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Draws the window every 16 ms for ms milliseconds. */
    public void frames(long ms) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
        }
    }

    /** The view drawn on its own, at the last frame's time. */
    public static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
