/*
 * Drives the paged MLauncher and the scrolling MGridLauncher through the same steps: tap an item,
 * long-press into edit mode, drag to reorder, tap a corner to delete, stop editing, swipe. Each
 * step is checked by reading the order back from getLauncherSorts as a key string and by the log
 * the listeners fill. Touch points are slot centres or corners worked out from the sizes passed to
 * show, so changing those sizes moves them all.
 */
package com.ellaza.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.train.R;
import com.ellaza.android.widget.Screen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both launchers driven as a host page would: adapter, touches, and the sort order read back. */
@RunWith(RobolectricTestRunner.class)
public class LaunchersTest {

    /**
     * JUnit builds a new instance per test, so each test has its own Screen, whose activity is the
     * context of every view here.
     */
    private final Screen screen = new Screen();
    /**
     * Listeners append in call order, so events.toString() checks which callbacks came and how
     * often.
     */
    private final List<String> events = new ArrayList<String>();

    @Test
    public void launcherPagesOpensEditsReordersAndDeletes() {
        MLauncher launcher = new MLauncher(screen.activity, delImg());
        launcher.setAdapter(new Channels(10));
        launcher.setOnItemClickListener(clicks());
        launcher.setOnEditModeChanged(edits());
        // 400 x 400 with the 44 px strip: 2 columns of 192, 4 rows of 77, gaps 15, 8 a page
        screen.show(launcher, 400, 400);
        assertEquals(2, launcher.getChildCount());
        assertEquals("k0 k1 k2 k3 k4 k5 k6 k7 k8 k9 ", keys(launcher.getLauncherSorts()));

        // (303, 38) centres slot 1: the right column spans 207 to 399 and the top row 0 to 77.
        screen.tap(launcher, 303, 38);
        assertEquals("[click 1 k1]", events.toString());

        // long press on k0, drag it onto the middle of slot 3, lift
        screen.touch(launcher, MotionEvent.ACTION_DOWN, 96, 38);
        // The press is held 400 ms without moving and is not released, so the drag below continues
        // it.
        Screen.idle(400);
        assertTrue(launcher.isEditMode());
        screen.touch(launcher, MotionEvent.ACTION_MOVE, 100, 40);
        // With 15 px gaps the second row spans 92 to 169, so (303, 130) is slot 3; k0 leaves slot
        // 0 and k1 to k3 shift left.
        screen.touch(launcher, MotionEvent.ACTION_MOVE, 303, 130);
        screen.touch(launcher, MotionEvent.ACTION_UP, 303, 130);
        screen.frames(600);
        assertEquals("k1 k2 k3 k0 k4 k5 k6 k7 k8 k9 ", keys(launcher.getLauncherSorts()));

        // the badge at slot 0's corner deletes k1; page 2's first item moves up
        screen.tap(launcher, 3, 3);
        screen.frames(600);
        // The drag left k1 in slot 0, so the badge deletes k1; each page is read on its own.
        assertEquals("k2 k3 k0 k4 k5 k6 k7 k8 | k9 ", keys(launcher.getLauncherSorts(0)) + "| "
                + keys(launcher.getLauncherSorts(1)));
        launcher.stopEditMode();
        // There is one click only: the long press and drag fired none, and edit mode went on once
        // and off only at stopEditMode.
        assertEquals("[click 1 k1, edit true, edit false]", events.toString());

        screen.swipe(launcher, 300, 200, 60, 200, 4);
        screen.frames(1000);
        // Page indices start at 0, so the swipe reached the second page.
        assertEquals(1, launcher.getCurrentScreen());
        assertEquals("k9 ", keys(launcher.getCurrentLauncherSorts()));
        assertEquals("k9", ((TextView) launcher.findViewByKey("k9")).getText());
    }

    @Test
    public void launcherCarriesADraggedItemIntoTheNextPage() {
        MLauncher launcher = new MLauncher(screen.activity, delImg());
        launcher.setAdapter(new Channels(10));
        screen.show(launcher, 400, 400);
        screen.touch(launcher, MotionEvent.ACTION_DOWN, 96, 38);
        Screen.idle(400);
        screen.touch(launcher, MotionEvent.ACTION_MOVE, 100, 40);
        // into the 50 px edge zone: k0 goes to page 2, whose first item comes back to page 1
        screen.touch(launcher, MotionEvent.ACTION_MOVE, 380, 100);
        // The finger stays past x 350 for 1500 ms of frames before lifting, giving the page turn
        // time to happen while k0 is still held.
        screen.frames(1500);
        screen.touch(launcher, MotionEvent.ACTION_UP, 380, 100);
        screen.frames(600);
        // k0 lands after k9, and page 1 keeps eight items by taking k8.
        assertEquals(1, launcher.getCurrentScreen());
        assertEquals("k1 k2 k3 k4 k5 k6 k7 k8 | k9 k0 ", keys(launcher.getLauncherSorts(0)) + "| "
                + keys(launcher.getLauncherSorts(1)));
    }

    @Test
    public void gridLauncherScrollsOpensEditsReordersAndDeletes() {
        MGridLauncher grid = new MGridLauncher(screen.activity, delImg());
        grid.setAdapter(new Channels(16));
        grid.setOnItemClickListener(clicks());
        grid.setOnEditModeChanged(edits());
        // 3 columns of 88 with gaps 17, rows of 88 with gaps 16: 6 rows, taller than the view
        screen.show(grid, 298, 400);

        // Columns start at 0, 105 and 210 and are 88 wide, so (149, 44) centres slot 1.
        screen.tap(grid, 149, 44);
        assertEquals("[click 1 k1]", events.toString());

        screen.touch(grid, MotionEvent.ACTION_DOWN, 44, 44);
        Screen.idle(700);
        assertTrue(grid.isEditMode());
        screen.touch(grid, MotionEvent.ACTION_MOVE, 46, 44);
        screen.touch(grid, MotionEvent.ACTION_MOVE, 151, 44);
        screen.touch(grid, MotionEvent.ACTION_UP, 151, 44);
        screen.frames(600);
        // Each key here takes 3 characters with its space, so 12 characters cover the first four.
        assertEquals("k1 k0 k2 k3 ", keys(grid.getLauncherSorts()).substring(0, 12));

        screen.tap(grid, 2, 2);
        screen.frames(600);
        assertEquals("k0 k2 k3 k4 k5 k6 k7 k8 k9 k10 k11 k12 k13 k14 k15 ", keys(grid.getLauncherSorts()));
        grid.stopEditMode();
        assertEquals("[click 1 k1, edit true, edit false]", events.toString());

        // After the delete, 15 keys fill 5 rows, 5 × 88 + 4 × 16 = 504 px, still taller than the
        // 400 px view.
        screen.swipe(grid, 150, 300, 150, 100, 10);
        screen.frames(1000);
        assertTrue(grid.getScrollY() > 0);
        assertFalse(grid.isScrolling());
    }

    private AttributeSet delImg() {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.delImg, "@drawable/icon").build();
    }

    private OnLaucherItemClickListener clicks() {
        return new OnLaucherItemClickListener() {
            public void onLaucherItemClick(MLaucherInterface l, View view, int position, long id, String key) {
                events.add("click " + position + " " + key);
            }
        };
    }

    /**
     * Only edit-mode changes are logged; the other three callbacks do nothing.
     */
    private OnEditModeChangedListener edits() {
        return new OnEditModeChangedListener() {
            public void onEditModeChanged(boolean edit) {
                events.add("edit " + edit);
            }
            public void onItemSizeChanged(int w, int h, int oldW, int oldH) {
            }
            public void onScreenChanged(int screen) {
            }
            public void onItemFinishChanged(String key) {
            }
        };
    }

    /**
     * Puts a space after every key, which is why each expected string ends in one.
     */
    private static String keys(List<MLauncherSortItem> sorts) {
        StringBuilder b = new StringBuilder();
        for (MLauncherSortItem item : sorts) {
            b.append(item.mKey).append(' ');
        }
        return b.toString();
    }

    /**
     * Inner, not static, so getView can use this test's screen.activity; key i is "k" + i and ids
     * equal positions.
     */
    private class Channels extends MLauncherAdapter {
        final ArrayList<String> keys = new ArrayList<String>();

        Channels(int count) {
            for (int i = 0; i < count; i++) {
                keys.add("k" + i);
            }
        }

        public String createKey(int position) {
            return keys.get(position);
        }

        public int getPosition(String key) {
            return keys.indexOf(key);
        }

        public boolean isEditable(int position) {
            return true;
        }

        public boolean isAddable(String key) {
            return true;
        }

        public boolean hasChild(String key) {
            return keys.contains(key);
        }

        public View getView(String key, View convertView, ViewGroup parent) {
            return getView(getPosition(key), convertView, parent);
        }

        public int getCount() {
            return keys.size();
        }

        public Object getItem(int position) {
            return keys.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = screen.activity;
            TextView view = convertView != null ? (TextView) convertView : new TextView(context);
            view.setText(keys.get(position));
            return view;
        }
    }
}
