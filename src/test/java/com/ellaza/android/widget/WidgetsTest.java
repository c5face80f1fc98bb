/*
 * Tests the custom list, scroll, letter index, paging and image widgets, each hosted alone in a
 * plain activity through Screen. Touches go through the window, and frames are drawn so that
 * draw-driven animations advance. Every widget's listener appends a short string to one shared
 * events list, so each test checks both order and content. The Rows adapter records the text of
 * every row passed to recycle, which shows which rows a widget releases when it is cleared. The
 * image test starts a content server and waits for pictures to load.
 */
package com.ellaza.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.train.Configs;
import com.ellaza.android.train.R;
import com.ellaza.android.train.Waits;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ContentServer;

/** The widgets the pages use, each driven the way its page drives it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * A new Screen and events list come with each test instance, so events never leak between
     * tests.
     */
    private final Screen screen = new Screen();
    private final List<String> events = new ArrayList<String>();

    @Test
    public void listWithFooterRecyclesRowsAndClears() {
        // 30 rows of 40 px plus a footer: positions 0 to 29 are rows and 30 is the footer.
        Rows rows = new Rows(30, true);
        MListView list = new MListView(screen.activity, null);
        list.setAdapter(rows);
        list.setOnItemClickListener(clicks());
        // The 200 px list shows five 40 px rows; a tap at y = 60 lands in row 1 (40 to 79).
        screen.show(list, 200, 200);
        screen.tap(list, 100, 60);

        // Selecting the footer's position scrolls to the end, so the footer becomes the last
        // visible child.
        list.setSelection(30);
        Screen.idle(0);
        assertEquals(30, list.getLastVisiblePosition());
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible position.
        View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
        assertEquals("footer", ((TextView) last).getText());
        // The tap at y = 190 hits the footer, which isEnabled reports as disabled, so no second
        // click is recorded.
        screen.tap(list, 100, 190);
        assertEquals("[click 1]", events.toString());
        // Scrolling row 0 out of view handed it back through the adapter's recycle.
        assertTrue(rows.recycled.contains("r0"));

        // Clearing detaches the adapter and recycles the rows still shown, the footer included.
        list.removeAllViews();
        assertEquals(0, list.getChildCount());
        assertNull(list.getAdapter());
        assertTrue(rows.recycled.contains("footer"));
    }

    @Test
    public void scrollViewReportsTopFloatAndStretchesNestedList() {
        // Points the scroller's top-float attribute at the title view's id.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.topFloatViewId, "@android:id/title").build();
        MScrollView scroller = new MScrollView(screen.activity, attrs);
        LinearLayout content = new LinearLayout(screen.activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // A 300 px spacer above the 50 px title, so scrolling to y = 300 brings the title's top to
        // the scroller's top.
        content.addView(new View(screen.activity), new LinearLayout.LayoutParams(200, 300));
        TextView title = new TextView(screen.activity);
        title.setId(android.R.id.title);
        content.addView(title, new LinearLayout.LayoutParams(200, 50));
        Rows rows = new Rows(10, false);
        MNestedListView nested = new MNestedListView(screen.activity, null);
        nested.setId(android.R.id.list);
        nested.setAdapter(rows);
        nested.setOnItemClickListener(clicks());
        content.addView(nested);
        scroller.addView(content);
        // Marks the nested list for stretching, so it is laid out at its full content height
        // rather than clipped to the scroller.
        scroller.addStretchId(android.R.id.list);
        scroller.setOnScrollChangedListener(new MScrollView.OnScrollChangedListener() {
            public void onTopFloatViewChanged(boolean onTop) {
                events.add("top " + onTop);
            }
        });
        screen.show(scroller, 200, 200);
        // every row laid out, however short the scroller
        int height = nested.getHeight();
        // Ten 40 px rows need at least 400 px, twice the scroller's 200 px height.
        assertTrue(height >= 400);
        assertEquals(10, nested.getChildCount());

        // Reaching the title reports top true. The tap at y = 100 inside the nested list hits row
        // 2 (80 to 119), and scrolling back reports top false.
        scroller.scrollTo(0, 300);
        screen.tap(nested, 100, 100);
        scroller.scrollTo(0, 0);
        assertEquals("[top true, click 2, top false]", events.toString());

        // Collapsing with false leaves the list GONE once the frames have run; expanding with true
        // restores it at its earlier height.
        scroller.startAnimation(nested, false);
        screen.frames(400);
        assertEquals(View.GONE, nested.getVisibility());
        scroller.startAnimation(nested, true);
        screen.frames(400);
        assertEquals(View.VISIBLE, nested.getVisibility());
        assertEquals(height, nested.getHeight());

        // recycled is cleared after the scroller is emptied, so the count that follows covers only
        // nested.removeAllViews: one entry for each of the ten rows.
        scroller.removeAllViews();
        rows.recycled.clear();
        nested.removeAllViews();
        assertEquals(0, scroller.getChildCount());
        assertEquals(10, rows.recycled.size());
    }

    @Test
    public void letterIndexReportsEachNewLetter() {
        LetterListView letters = new LetterListView(screen.activity, null);
        letters.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                events.add(s);
            }
        });
        // 27 bands of 10 px: "#", A .. Z
        screen.show(letters, 30, 270);
        // y = 5 is band 0 (#) and y = 15 is band 1 (A). y = 17 is still A, so nothing is added,
        // and y = 300, past the bottom, reports Z, the last band.
        screen.touch(letters, MotionEvent.ACTION_DOWN, 15, 5);
        screen.touch(letters, MotionEvent.ACTION_MOVE, 15, 15);
        screen.touch(letters, MotionEvent.ACTION_MOVE, 15, 17);
        screen.touch(letters, MotionEvent.ACTION_MOVE, 15, 300);
        screen.touch(letters, MotionEvent.ACTION_UP, 15, 300);
        assertEquals("[#, A, Z]", events.toString());
    }

    @Test
    public void dragLayerPagesBySwipeAndButtons() {
        // Three pages in a 300 px wide layer, so page n rests at scrollX = 300 n.
        MDragLayer layer = new MDragLayer(screen.activity, null);
        layer.setOnSelectedChangedListener(new MDragLayer.OnSelectedChangedListener() {
            public void onSelectChanged(int newPosition) {
                events.add("card " + newPosition);
            }
        });
        for (int i = 0; i < 3; i++) {
            layer.addView(new View(screen.activity));
        }
        screen.show(layer, 300, 200);
        // A 200 px leftward swipe in ten 16 ms steps, then a second of frames, settles the layer
        // on page 1 at scrollX 300.
        screen.swipe(layer, 250, 100, 50, 100, 10);
        screen.frames(1000);
        assertEquals(300, layer.getScrollX());
        // Starting from page 1, showNext goes to 2, the second showNext finds no further page and
        // reports nothing, and showPrevious returns to 1.
        layer.showNext();
        layer.showNext();
        layer.showPrevious();
        assertEquals("[card 1, card 2, card 1]", events.toString());
        // Removing every page brings the scroll back to 0.
        layer.removeAllViews();
        assertEquals(0, layer.getScrollX());

        MDetailBrowser browser = new MDetailBrowser(screen.activity, null);
        browser.setOnDetailChangedListener(new OnDetailChangedListener() {
            public void onDetailChanged(MDetailBrowser detailBrowser, int position) {
                events.add("detail " + position);
            }
        });
        browser.addView(new View(screen.activity));
        browser.addView(new View(screen.activity));
        screen.show(browser, 300, 200);
        browser.showNext();
        // Only the last event is checked, because the list still holds the card events.
        assertEquals("detail 1", events.get(events.size() - 1));
    }

    @Test
    public void imageBrowserLoadsPicturesPansThemAndPages() throws Exception {
        ContentServer.start();
        Configs.screenWidth = 480;
        Configs.screenHeight = 800;
        ImageBrowser browser = new ImageBrowser(screen.activity, Robolectric.buildAttributeSet().build());
        browser.setOnImageChangedListener(new OnImageChangedListener() {
            public void onImageChanged(ImageBrowser imageBrowser, int oldPosition, int newPosition) {
                events.add(oldPosition + ">" + newPosition);
            }

            public void onImageClicked(ImageBrowser imageBrowser, int position) {
            }
        });
        ArrayList<String> urls = new ArrayList<String>();
        urls.add("http://images.example/img/a.png");
        urls.add("http://images.example/img/b.png");
        // A gray placeholder stands in each page until its URL's picture arrives.
        browser.setAdapter(new ColorDrawable(Color.GRAY), urls);
        screen.show(browser, 320, 300);
        final MImageView first = (MImageView) browser.getChildAt(0);
        // Waits until the placeholder has been replaced by a loaded bitmap.
        Waits.until(() -> first.getDrawable() instanceof BitmapDrawable);
        // 480 x 360 from the compress service, zoomed to 450 tall: 140 px to pan either way
        assertEquals(480, first.getDrawable().getIntrinsicWidth());

        // The first 200 px swipe is spent panning inside the zoomed picture, which has 140 px to
        // spare, so the page stays at scrollX 0. The second swipe pages to 1 at scrollX 320 and
        // reports 0>1.
        screen.swipe(browser, 300, 150, 100, 150, 8);
        screen.frames(600);
        assertEquals(0, browser.getScrollX());
        screen.swipe(browser, 300, 150, 100, 150, 8);
        screen.frames(600);
        assertEquals(1, browser.getSelectedItemPosition());
        assertEquals(320, browser.getScrollX());
        assertEquals("[0>1]", events.toString());

        // The bitmap is taken before recycle so its state can still be checked once the browser
        // drops its children.
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        browser.recycle();
        assertTrue(bitmap.isRecycled());
        assertEquals(0, browser.getChildCount());
    }

    /**
     * Records each item click as "click position", using the adapter position passed to the
     * listener.
     */
    private AdapterView.OnItemClickListener clicks() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                events.add("click " + position);
            }
        };
    }

    /** Rows 40 px tall; with a footer, the last row is view type 1 and not clickable. */
    private class Rows extends MNestedListViewAdapter {
        final int count;
        final boolean footer;
        /**
         * Texts of the rows passed to recycle, in the order received.
         */
        final List<String> recycled = new ArrayList<String>();

        Rows(int count, boolean footer) {
            this.count = count;
            this.footer = footer;
        }

        public int getCount() {
            // The footer takes one extra position after the last row.
            return footer ? count + 1 : count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // as DetailPage's adapter does, type 1 may come with a type count of 1
            return !footer || position == count ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return footer ? 2 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the footer position, count, is disabled; without a footer every position is
            // below count.
            return position < count;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when given one, resetting its layout params and text so
            // it never keeps another position's text.
            TextView row = convertView != null ? (TextView) convertView : new TextView(screen.activity);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            row.setText(position == count ? "footer" : "r" + position);
            return row;
        }

        @Override
        public void recycle(View row) {
            // Called when a list releases a row; the row's text identifies which row it was.
            recycled.add(((TextView) row).getText().toString());
        }
    }
}
