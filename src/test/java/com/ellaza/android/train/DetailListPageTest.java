/*
 * Drives the app under Robolectric from its launch to the detail page's section lists and checks
 * their rows, paging footer, row actions and BACK navigation. Before each test, start launches a
 * new MainActivity, and after each test endProcess calls Configs.destroy and
 * DataContainer.recycle. The static helpers chain together: more opens a detail through
 * DetailPageTest.openDetail and clicks a section's "more" link, and detailList returns page 20's
 * list once it has settled. row scrolls a position into view, nextPage clicks the footer and back
 * presses BACK, and PagesTest reuses several of them. Row views are read relative to the first
 * visible position, so a row has to be scrolled in before its view is used.
 */
package com.ellaza.android.train;

import static com.ellaza.android.train.StartApp.current;
import static com.ellaza.android.train.StartApp.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.train.ui.DetailPageTest;
import com.ellaza.android.train.ui.MyImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import replacement.ReplacementServer;

/**
 * The "more" lists of a place's detail sections (page 20), their paging and actions, and the
 * weibo item page 19, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailListPageTest {

    /**
     * The activity launched for the current test; start assigns it before each test and tap uses
     * it.
     */
    private MainActivity a;

    @Before
    public void start() throws Exception {
        // get() returns the activity held by the ActivityController that StartApp.launch returns.
        a = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    @After
    public void endProcess() {
        // Runs after every test, before the next test's start launches the app again.
        Configs.destroy();
        DataContainer.recycle();
    }

    /**
     * Text of the view with that id under root; the cast fails if the view is not a TextView, and
     * a missing id ends in a NullPointerException on getText.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The detail's section at index, in the order the detail adds them. */
    private static View section(MainActivity a, int index) {
        // Children of page 21's section container; in the default channel, index 0 holds coupons,
        // 1 the weibo and 2 the comments, as the tests below use them.
        return ((ViewGroup) page(a, 21).findViewById(R.id.rl_detail_weibo_favorable_comment)).getChildAt(index);
    }

    /** Page 20 once it has slid in with its rows, titled with the place's name. */
    private static ListView detailList(MainActivity a) {
        ListView list = (ListView) page(a, 20).findViewById(R.id.lv_detail_list_list);
        // Waits for three things at once: the list is shown, at least one row is laid out, and
        // page 20's slide-in animation has ended (getAnimation is null); rows read any earlier may
        // not exist yet.
        StartApp.run(a, () -> list.isShown() && list.getChildCount() > 0 && page(a, 20).getAnimation() == null);
        // Page 20's title has to equal the name on page 21, which ties the list to the detail just
        // opened.
        assertEquals(text(page(a, 21), R.id.tv_detail_title_name), text(page(a, 20), R.id.title_text));
        return list;
    }

    /** Page 20 for a section of the detail shown, opened by the section's "more" link. */
    static ListView more(MainActivity a, int section) {
        // Works only when the section shows its "more" link; aCommentOpensTheListOfComments covers
        // a section whose link is GONE.
        section(a, section).findViewById(R.id.tv_detail_weibo_favorable_comment_more).performClick();
        return detailList(a);
    }

    /** Page 20 for a section of the place in the list's row, near the fix in central Beijing. */
    static ListView more(MainActivity a, int row, int section) {
        // The location is given before openDetail, because the place list that openDetail picks a
        // row from is built near it.
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        return more(DetailPageTest.openDetail(a, row), section);
    }

    /** Row at position, scrolled into view. */
    static View row(MainActivity a, ListView list, int position) {
        // setSelection only requests the scroll, and the layout happens on the looper, so the wait
        // below checks the visible range.
        list.setSelection(position);
        StartApp.run(a, () -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        // getChildAt counts only laid-out views from the first visible one; for example, position
        // 4 with first visible position 2 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls to the footer, taps it and waits until the page it asks for has come or failed. */
    static void nextPage(MainActivity a, ListView list) {
        // The last adapter position holds the footer's btn_list_footer label; scrolling there
        // first makes its view exist.
        View footer = row(a, list, list.getAdapter().getCount() - 1);
        TextView label = (TextView) footer.findViewById(R.id.btn_list_footer);
        footer.performClick();
        // The click sets the loading text at once, before any response arrives.
        assertEquals("正在努力加载", label.getText().toString());
        // Two ends: the label is hidden, or its text has moved away from the loading text.
        StartApp.run(a, () -> label.getVisibility() == View.GONE || !"正在努力加载".equals(label.getText().toString()));
    }

    /** Presses BACK and waits until the page it goes to has slid in. */
    static void back(MainActivity a, int to) {
        // Only ACTION_DOWN is sent, straight to the activity's onKeyDown.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waiting for both the page index and the end of its animation means the next step acts on
        // a settled page.
        StartApp.run(a, () -> current(a) == to && page(a, to).getAnimation() == null);
    }

    private void tap(ListView list, int position) {
        // The position is passed as both the position and the row id.
        list.performItemClick(row(a, list, position), position, position);
    }

    @Test
    public void couponsPageOnUntilTheLastAndBackToTheDetail() {
        // Row 0 of the place list, section 0: the coupons.
        ListView list = more(a, 0, 0);
        // Three items at first; the first nextPage raises the count to 5, and the second leaves it
        // at 5, the case where no further rows come.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("出示此券免收代售手续费", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("来自大栅栏代售点", text(list.getChildAt(0), R.id.tv_snippet));
        nextPage(a, list);
        assertEquals(5, list.getAdapter().getCount());
        nextPage(a, list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("春运期间营业至21点", text(row(a, list, 4), R.id.tv_name));
        back(a, 21);
        // Page 20 is removed after BACK, not just hidden, so the wait is on isPageExits.
        StartApp.run(a, () -> !a.isPageExits(20));
    }

    @Test
    public void couponImageSmsCallAndWebActions() {
        // Mounted external storage is needed for the image save checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = more(a, 0, 0);
        tap(list, 0);
        View pic = page(a, 20).findViewById(R.id.rl_send_pic_page);
        MyImageView image = (MyImageView) page(a, 20).findViewById(R.id.im_download_text_num);
        // The image loads in the background, so download is clicked only after a drawable is set.
        StartApp.run(a, () -> image.getDrawable() != null);
        page(a, 20).findViewById(R.id.btn_download_text_download).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存至:"));
        assertEquals(View.GONE, pic.getVisibility());
        // The saved image lands under mapbar/accompany/coupons on external storage; exactly one
        // file is expected.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "mapbar/accompany/coupons").listFiles();
        assertEquals(1, saved.length);

        // Row 1 opens the SMS panel instead of the image panel.
        tap(list, 1);
        View sms = page(a, 20).findViewById(R.id.rl_send_sms_page);
        assertEquals(View.VISIBLE, sms.getVisibility());
        View send = page(a, 20).findViewById(R.id.btn_download_text_send);
        // Three sends in order, with an empty number, a five-digit number and an eleven-digit
        // number, each answered by its own toast; the panel hides only after the successful send.
        send.performClick();
        StartApp.run(a, () -> "没有输入手机号码!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page(a, 20).findViewById(R.id.et_download_text_num)).setText("12345");
        send.performClick();
        StartApp.run(a, () -> "请输入正确的手机号码!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page(a, 20).findViewById(R.id.et_download_text_num)).setText("13800138000");
        send.performClick();
        StartApp.run(a, () -> "发送成功!请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sms.getVisibility());

        // Two more pages bring in rows 2 to 4, whose actions follow.
        nextPage(a, list);
        nextPage(a, list);
        tap(list, 2);
        // getNextStartedActivity returns the intent that row 2 started: ACTION_DIAL opens the
        // dialer with the number and does not place the call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65121407", dial.getDataString());

        // Row 4 starts nothing and the page stays at 20; row 3 then opens page 11 with the deal's
        // URL, and BACK returns to 20.
        tap(list, 4);
        assertEquals(20, current(a));
        tap(list, 3);
        StartApp.run(a, () -> current(a) == 11);
        assertEquals("http://m.tuan.example/deal/g14", a.getURL());
        back(a, 20);
    }

    @Test
    public void weiboListPagesOnAndAnItemOpensItsPage() {
        // Section 1 of row 0's detail is the weibo list.
        ListView list = more(a, 0, 1);
        assertEquals("五一返程票今日开售", text(list.getChildAt(0), R.id.tv_snippet));
        assertEquals("05-02 09:30", text(list.getChildAt(0), R.id.tv_time));
        // the detail shows one weibo, so the list goes on one at a time
        nextPage(a, list);
        nextPage(a, list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("新增自助取票机两台", text(row(a, list, 2), R.id.tv_snippet));

        // Tapping a weibo opens page 19; the wait also needs the snippet filled, because the page
        // can show before its data arrives.
        tap(list, 0);
        StartApp.run(a, () -> current(a) == 19 && !text(page(a, 19), R.id.tv_snippet).isEmpty());
        View weibo = page(a, 19);
        assertEquals("大栅栏代售点", text(weibo, R.id.title_text));
        assertEquals("五一返程票今日开售", text(weibo, R.id.tv_snippet));
        MyImageView large = (MyImageView) weibo.findViewById(R.id.img_content_icon);
        StartApp.run(a, () -> large.getDrawable() != null);
        // The author name opens the account's web page on page 11.
        weibo.findViewById(R.id.tv_name).performClick();
        StartApp.run(a, () -> current(a) == 11);
        assertEquals("http://weibo.example/u/dashilan", a.getURL());
        // BACK walks from 11 to 19, then 20, then 21, one page at a time.
        back(a, 19);
        back(a, 20);
        back(a, 21);
    }

    @Test
    public void aCommentOpensTheListOfComments() {
        // the detail shows all three comments, and no "more" link: a comment opens the list
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        // Row 2's detail, where section 2 holds the comments.
        View comments = section(DetailPageTest.openDetail(a, 2), 2);
        assertEquals(View.GONE, comments.findViewById(R.id.tv_detail_weibo_favorable_comment_more).getVisibility());
        // The detail's comments form a list of their own; tapping its row 0 opens page 20 with all
        // the comments.
        tap((ListView) comments.findViewById(R.id.mnlv_detail_main_listview), 0);
        ListView list = detailList(a);
        assertEquals("服务态度好", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("游客一", text(list.getChildAt(0), R.id.tv_snippet));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2013-04-09", text(row(a, list, 2), R.id.tv_time));
    }

    @Test
    public void filmListPagesOnWithShowTimes() {
        // the cinema channel, from beside 大华影院
        a.getCurChannel().mId = "cinema";
        StartApp.giveFix(39.9078, 116.4103);
        ListView list = more(DetailPageTest.openDetail(a, 0), 0);
        assertEquals("归途", text(list.getChildAt(0), R.id.tv_snippet));
        assertEquals("8分", text(list.getChildAt(0), R.id.tv_time));
        // Each show time is followed by three spaces, the last one included.
        assertEquals("10:00   12:30   ", text(list.getChildAt(0), R.id.tv_times_today));
        assertEquals("明天", text(list.getChildAt(0), R.id.tv_data_tomorrow));
        // In row 1 the tomorrow label is hidden, not left empty.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_data_tomorrow).getVisibility());
        nextPage(a, list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("春运", text(row(a, list, 2), R.id.tv_snippet));
        assertEquals("后天", text(row(a, list, 2), R.id.tv_data_today));
    }

    @Test
    public void nextPageFailuresKeepTheRowsForARetry() throws Exception {
        ListView list = more(a, 0, 0);
        // After the first page has loaded, the search.example host answers 503, so the next page
        // fails.
        ReplacementServer.register("search.example", ex -> ReplacementServer.send(ex, 503, "text/plain", "down"));
        nextPage(a, list);
        // A failure shows the network toast and keeps the 3 items.
        assertEquals("客官，网络连接异常哦", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
        // A 200 reply with HTML instead of list data is a failure too: the footer returns to its
        // tap-to-load text for a retry, and the count stays 3.
        ReplacementServer.register("search.example", ex -> ReplacementServer.send(ex, 200, "text/html", "<html>busy</html>"));
        nextPage(a, list);
        assertEquals("点击加载更多", text(row(a, list, 2), R.id.btn_list_footer));
        assertEquals(3, list.getAdapter().getCount());
    }
}
