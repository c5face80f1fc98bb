/*
 * Robolectric tests that draw custom widgets with native graphics, so Screen.shot returns real
 * pixels. Each test builds one widget on the shared Screen activity and shows it at a fixed size.
 * It then advances animations with screen.frames or feeds touches with screen.swipe. Checks use
 * pixels, scroll offsets, or the order of listener callbacks recorded in events. JUnit makes a new
 * instance for every test, so screen and events start empty each time.
 */
package com.ellaza.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.ellaza.android.train.Configs;
import com.ellaza.android.train.IOnScrollListener;
import com.ellaza.android.train.R;
import com.ellaza.android.train.Waits;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import replacement.ContentServer;

/** Widgets only layouts would place; each does what it offers a caller, checked on drawn pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnWidgetsTest {

    private static final int GREEN = 0xff2e7d32; // the icon's colour

    private final Screen screen = new Screen();
    /**
     * Listener callbacks are appended as short strings, and the test asserts their order through
     * toString.
     */
    private final List<String> events = new ArrayList<String>();

    @Test
    public void tabUnderlineGlidesToTheSelectedTab() {
        // Three 50 px tabs fill the 150 px width, so tab i starts at x = 50·i.
        MLinearLayout tabs = new MLinearLayout(screen.activity, null);
        for (int i = 0; i < 3; i++) {
            tabs.addView(new View(screen.activity), new LinearLayout.LayoutParams(50, 20));
        }
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        tabs.setPaint(paint);
        screen.show(tabs, 150, 40);
        // With no selection made, the red underline sits under tab 0, and x 25 is that tab's
        // middle.
        assertEquals(Color.RED, Screen.shot(tabs).getPixel(25, 20));

        tabs.setSelection(2);
        // After 100 ms the line is still moving, so its start is strictly between tab 0 (x 0) and
        // tab 2 (x 100).
        screen.frames(100);
        int x = lineStart(tabs);
        assertTrue(x > 0 && x < 100);
        screen.frames(400);
        // After 400 ms more it rests at tab 2's left edge, 2 × 50 = 100.
        assertEquals(100, lineStart(tabs));
    }

    private static int lineStart(View tabs) {
        Bitmap shot = Screen.shot(tabs);
        int x = 0;
        // The scan runs along row y 20, where the underline is drawn, and returns the first red
        // column.
        while (shot.getPixel(x, 20) != Color.RED) {
            x++;
        }
        return x;
    }

    @Test
    public void overSlidViewOpensASideAndResets() {
        // The leftOffset attribute gives the strip the left view opens into.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftOffset, "100px").build();
        MOverSlidView slid = new MOverSlidView(screen.activity, attrs);
        View left = new View(screen.activity);
        View right = new View(screen.activity);
        slid.addView(left);
        slid.addView(right);
        slid.setOverView(left, right);
        slid.setOnOverSlidChangedListener(new OnOverSlidChangedListener() {
            public void onOverSlidChanged(int state) {
                events.add("slid " + state);
            }
        });
        screen.show(slid, 300, 200);
        // Scrolling right moves the content to a negative scrollX, which reveals the left view and
        // hides the right one.
        slid.scrollRight();
        screen.frames(500);
        // the left view shows in the leftOffset strip (the last frame stops a pixel short)
        assertEquals(-100, slid.getScrollX(), 1);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        // Once opened, the view reports isReset, and the next 500 ms bring scrollX back to 0.
        assertTrue(slid.isReset());
        screen.frames(500);
        assertEquals(0, slid.getScrollX());
        // One state change is reported on opening and one on the reset.
        assertEquals("[slid 1, slid 0]", events.toString());
    }

    @Test
    public void selectorCentresTheChosenItemAndSnapsAfterADrag() {
        SelectorView selector = new SelectorView(screen.activity);
        selector.setAdapter(new ArrayAdapter<String>(screen.activity, android.R.layout.simple_list_item_1,
                new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" }));
        selector.setOnSelectorChangedListener(new OnSelectorChangedListener() {
            public void onSelectChanged(SelectorView view, int newIndex, int oldIndex) {
                events.add(oldIndex + ">" + newIndex);
            }
        });
        screen.show(selector, 100, 200);
        // Every row has the height of the first, so the expected offsets below are built from it.
        int item = selector.getChildAt(0).getHeight();
        selector.setSelection(3);
        screen.frames(400);
        // Item 3's centre lands on the 200 px view's centre: for item 48, 3·48 + 24 − 100 = 68.
        assertEquals(3 * item + item / 2 - 100, selector.getScrollY());

        // Dragging up by two item heights over 8 moves moves the selection from 3 to 5 once the
        // snap finishes.
        screen.swipe(selector, 50, 150, 50, 150 - 2 * item, 8);
        screen.frames(400);
        assertEquals(5, selector.getSelectedItemPosition());
        // The listener reports the old index then the new one, for both the programmatic selection
        // and the drag.
        assertEquals("[0>3, 3>5]", events.toString());
    }

    @Test
    public void separatedListSplitsAwayFromTheTappedRow() {
        MSeparatedListView list = new MSeparatedListView(screen.activity);
        list.setAdapter(new ArrayAdapter<String>(screen.activity, android.R.layout.simple_list_item_1,
                new String[] { "0", "1", "2", "3", "4", "5" }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Painting every row red makes any non-red pixel a gap opened by the split.
                row.setBackgroundColor(Color.RED);
                return row;
            }
        });
        screen.show(list, 100, 200);
        Bitmap before = Screen.shot(list);
        assertEquals(Color.RED, before.getPixel(10, 10));
        assertEquals(Color.RED, before.getPixel(10, 190));

        list.startSeparate(2);
        screen.frames(700);
        Bitmap apart = Screen.shot(list);
        // At y 10 the top rows have moved away, leaving background.
        assertNotEquals(Color.RED, apart.getPixel(10, 10));
        // the tapped row stays in its place between the halves
        assertEquals(Color.RED, apart.getPixel(10, 190));

        list.stopSeparate();
        // stopSeparate puts the rows back at once, with no frames needed.
        assertEquals(Color.RED, Screen.shot(list).getPixel(10, 10));
    }

    @Test
    public void separatedViewOpensAndCloses() {
        MSeparatedView view = new MSeparatedView(screen.activity);
        View child = new View(screen.activity);
        child.setBackgroundColor(Color.RED);
        view.addView(child);
        view.setOnSeparatedListener(new OnSeparatedListener() {
            public void onSeparatedChanged(boolean isOpen) {
                events.add("open " + isOpen);
            }
        });
        screen.show(view, 100, 200);
        // Each half moves 50 px away from the split line at y 100.
        view.startSeparate(50, 100);
        screen.frames(900);
        // the halves part at y 100, each moved 50 away
        Bitmap open = Screen.shot(view);
        assertEquals(Color.RED, open.getPixel(50, 10));
        assertNotEquals(Color.RED, open.getPixel(50, 100));
        // closeSeparate returns true when it starts closing an open view; the close then takes the
        // same 900 ms of frames.
        assertTrue(view.closeSeparate());
        screen.frames(900);
        assertEquals("[open true, open false]", events.toString());
    }

    @Test
    public void bufferViewPaintsDrawablesInPairs() {
        MBufferView buffer = new MBufferView(screen.activity);
        screen.show(buffer, 120, 60);
        // Drawables are set after the view is shown, and the next shot already paints them.
        buffer.setDrawableResIds(new int[] { R.drawable.icon, R.drawable.icon });
        Bitmap shot = Screen.shot(buffer);
        // The corner stays black, so the icons are drawn with space around them; the green points
        // at x 34 and 82 on the same row are 48 px apart.
        assertEquals(Color.BLACK, shot.getPixel(5, 5));
        assertTrue(isGreen(shot.getPixel(34, 29)));
        assertTrue(isGreen(shot.getPixel(82, 29)));
    }

    @Test
    public void rotatedTextLeansIntoTheRightCorner() {
        MRotateTextView ribbon = new MRotateTextView(screen.activity);
        ribbon.setText("MMMM");
        ribbon.setTextColor(Color.BLACK);
        ribbon.setTextSize(20);
        screen.show(ribbon, 100, 100);
        Bitmap shot = Screen.shot(ribbon);
        int leftInk = 0;
        int rightInk = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                // Any pixel with non-zero alpha counts as ink, split at column 45.
                if (Color.alpha(shot.getPixel(x, y)) > 0) {
                    if (x < 45) {
                        leftInk++;
                    } else {
                        rightInk++;
                    }
                }
            }
        }
        // plain text would start at the left edge; turned 45 degrees from the top right it does not
        assertEquals(0, leftInk);
        assertTrue(rightInk > 0);
    }

    @Test
    public void relativeLayoutBackgroundPansWithTheScroll() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/icon").build();
        MRelativeLayout layout = new MRelativeLayout(screen.activity, attrs);
        // the icon (a circle) is stretched to 600 x 100 and starts shifted 150 px left
        screen.show(layout, 400, 100);
        // At rest the stretched circle covers this pixel near the top right.
        assertEquals(GREEN, Screen.shot(layout).getPixel(370, 7));
        // the arguments a launcher's scroll listener passes: pages, width, scrollX
        layout.onScrolling(2, 400, 750);
        // After this scroll the background has moved, and the pixel becomes fully transparent (0).
        assertEquals(0, Screen.shot(layout).getPixel(370, 7));
    }

    @Test
    public void horizontalGridReportsItsScrollEdge() {
        // Ten 100 px cells make a 1000 px strip in a 300 px view, so the furthest scroll is 1000 −
        // 300 = 700.
        CustomHorizontalGridView grid = new CustomHorizontalGridView(screen.activity);
        LinearLayout strip = new LinearLayout(screen.activity);
        for (int i = 0; i < 10; i++) {
            strip.addView(new View(screen.activity), new LinearLayout.LayoutParams(100, 50));
        }
        grid.addView(strip);
        grid.setDataSize(10);
        grid.setOnScrollListener(new IOnScrollListener() {
            public void change(int i) {
                events.add(String.valueOf(i));
            }
        });
        screen.show(grid, 300, 50);
        // Each shot draws the grid, and one callback is expected for each state: at rest, scrolled
        // to 300, scrolled to the end at 700, and after the data size shrinks.
        Screen.shot(grid);
        grid.scrollTo(300, 0);
        Screen.shot(grid);
        grid.scrollTo(700, 0);
        Screen.shot(grid);
        grid.setDataSize(5);
        Screen.shot(grid);
        assertEquals("[0, 1, 2, 3]", events.toString());
    }

    @Test
    public void netImageViewLoadsThroughTheCompressServiceAndCuts() throws Exception {
        // The content server answers the image requests, and the screen size is set in Configs
        // before the view is made.
        ContentServer.start();
        Configs.screenWidth = 480;
        Configs.screenHeight = 800;
        final MNetImageView image = new MNetImageView(screen.activity);
        image.setOnImageRequestListener(new OnImageRequestListener() {
            public void onImageGetFinished(View imageView) {
                events.add("loaded " + image.getImageDrawable().getIntrinsicWidth());
            }
        });
        screen.show(image, 100, 80);
        image.setImageNetURI("http://images.example/img/a.png");
        // Waits.until blocks until the listener has fired for the first load.
        Waits.until(() -> events.size() == 1);
        // a picture wider than 120 px is cut to 105 x 105
        image.setImageForCut("http://images.example/img/a.png", 60, 40);
        Waits.until(() -> events.size() == 2);
        // The plain load reports a 480 px wide drawable, and the cut load reports 105.
        assertEquals("[loaded 480, loaded 105]", events.toString());
        // Pixel (1, 40) on the left edge is white after the cut image is shown.
        assertEquals(Color.WHITE, Screen.shot(image).getPixel(1, 40));
    }

    @Test
    public void imageSwitcherSwipesThroughItsPicturesBothWays() {
        CustomImageSwitcher switcher = new CustomImageSwitcher(screen.activity);
        switcher.setImageResources(new Integer[] { R.drawable.icon, R.drawable.ic_footer_bg });
        switcher.setOnImageSwitcherListener(new IImageSwitcherListener() {
            public void imageSwitcher(int currIndex, int count) {
                events.add(currIndex + "/" + count);
            }
        });
        screen.show(switcher, 200, 100);
        // Swiping right to left from x 180 to x 20 in 4 steps moves to the next picture, index 1
        // of 2.
        screen.swipe(switcher, 180, 50, 20, 50, 4);
        // the next picture comes in from the right
        Animation in = switcher.getInAnimation();
        // Sizing the animation as the 200 × 100 view lets its start matrix be read without running
        // frames.
        in.initialize(200, 100, 200, 100);
        in.setStartTime(0);
        Transformation t = new Transformation();
        in.getTransformation(0, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // At time 0 the incoming picture is shifted 100 px to the right.
        assertEquals(100, values[Matrix.MTRANS_X], 0.01);
        screen.swipe(switcher, 180, 50, 20, 50, 4);
        screen.swipe(switcher, 20, 50, 180, 50, 4);
        // With two pictures, a further swipe forward wraps around to index 0, and a swipe back
        // wraps around to 1.
        assertEquals("[1/2, 0/2, 1/2]", events.toString());
    }

    private static boolean isGreen(int color) {
        // Loose thresholds accept the icon's green after scaling and blending, where an exact
        // match against GREEN could fail.
        return Color.green(color) > 100 && Color.red(color) < 80 && Color.blue(color) < 80;
    }
}
