package com.ellaza.android.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.common.DetailInfo;
import com.ellaza.android.train.common.DetailPageInfo;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.ui.MyImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import replacement.ReplacementServer;

/**
 * The "more" lists of a place's detail sections (page 20), their paging and actions, and the
 * weibo item page 19, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailListPageTest {

    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    @After
    public void endProcess() {
        Configs.destroy();
    }

    static int current(MainActivity a) {
        return ReflectionHelpers.getField(a, "mCurrentPageIndex");
    }

    /** The root view of a page. */
    static View page(MainActivity a, int index) {
        java.util.Map<Integer, View> views = ReflectionHelpers.getField(a, "mHt_PageViews");
        return views.get(index);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The place's detail, asked for as DetailPage asks. */
    static DetailInfo detail(MainActivity a, String poi) {
        SearchResult[] got = new SearchResult[1];
        new Searcher(a, new Searcher.OnSearchListener() {
            public void onSearchResponse(SearchResult sr, int key) {
                got[0] = sr;
            }

            public void onSearchFail(SearchResult sr, int key, boolean haveData) {
            }

            public void onSearchCancel(boolean canceled) {
            }
        }).getDetailInfo(1, HttpHandler.CacheType.ONE_HOUR, poi);
        StartApp.run(a, () -> got[0] != null);
        return (DetailInfo) got[0];
    }

    /**
     * Page 20 for one section of a place, opened with the calls DetailPage's "more" link makes;
     * from page 4, as layout_webview_page (page 21) is not in this tree yet.
     */
    static ListView more(MainActivity a, String poi, String name, int action) {
        DetailInfo d = detail(a, poi);
        DetailPageInfo section = action == 7 ? d.getFavorables() : action == 8 ? d.getBlogs()
                : action == 9 ? d.getComments() : d.getFilms();
        ItemInfo place = new ItemInfo();
        place.mId = poi;
        place.mName = name;
        a.setDetailItemInfo(place);
        a.initEachView(20);
        Configs.DETAIL_FROM_ACTION = action;
        a.setDetailInfo(section);
        a.showPage(4, ReflectionHelpers.getField(a, "listPage"), 20, -1, MAnimation.push_left_in, MAnimation.push_left_out);
        ListView list = (ListView) page(a, 20).findViewById(R.id.lv_detail_list_list);
        StartApp.run(a, () -> list.getChildCount() > 0);
        assertEquals(name, text(page(a, 20), R.id.title_text));
        return list;
    }

    /** Row at position, scrolled into view. */
    static View row(MainActivity a, ListView list, int position) {
        list.setSelection(position);
        StartApp.run(a, () -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls to the footer, taps it and waits until the page it asks for has come or failed. */
    static void nextPage(MainActivity a, ListView list) {
        View footer = row(a, list, list.getAdapter().getCount() - 1);
        TextView label = (TextView) footer.findViewById(R.id.btn_list_footer);
        footer.performClick();
        assertEquals("正在努力加载", label.getText().toString());
        StartApp.run(a, () -> label.getVisibility() == View.GONE || !"正在努力加载".equals(label.getText().toString()));
    }

    /** Presses BACK and waits until the page it goes to has slid in. */
    static void back(MainActivity a, int to) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.run(a, () -> current(a) == to && page(a, to).getAnimation() == null);
    }

    private void tap(ListView list, int position) {
        list.performItemClick(row(a, list, position), position, position);
    }

    @Test
    public void couponsPageOnUntilTheLastAndBackToTheList() {
        ListView list = more(a, "t11", "大栅栏代售点", 7);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("出示此券免收代售手续费", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("来自大栅栏代售点", text(list.getChildAt(0), R.id.tv_snippet));
        nextPage(a, list);
        assertEquals(5, list.getAdapter().getCount());
        nextPage(a, list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("春运期间营业至21点", text(row(a, list, 4), R.id.tv_name));
        back(a, 4);
        StartApp.run(a, () -> !a.isPageExits(20));
    }

    @Test
    public void couponImageSmsCallAndWebActions() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = more(a, "t11", "大栅栏代售点", 7);
        tap(list, 0);
        View pic = page(a, 20).findViewById(R.id.rl_send_pic_page);
        MyImageView image = (MyImageView) page(a, 20).findViewById(R.id.im_download_text_num);
        StartApp.run(a, () -> image.getDrawable() != null);
        page(a, 20).findViewById(R.id.btn_download_text_download).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存至:"));
        assertEquals(View.GONE, pic.getVisibility());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "mapbar/accompany/coupons").listFiles();
        assertEquals(1, saved.length);

        tap(list, 1);
        View sms = page(a, 20).findViewById(R.id.rl_send_sms_page);
        assertEquals(View.VISIBLE, sms.getVisibility());
        View send = page(a, 20).findViewById(R.id.btn_download_text_send);
        send.performClick();
        StartApp.run(a, () -> "没有输入手机号码!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page(a, 20).findViewById(R.id.et_download_text_num)).setText("12345");
        send.performClick();
        StartApp.run(a, () -> "请输入正确的手机号码!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page(a, 20).findViewById(R.id.et_download_text_num)).setText("13800138000");
        send.performClick();
        StartApp.run(a, () -> "发送成功!请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sms.getVisibility());

        nextPage(a, list);
        nextPage(a, list);
        tap(list, 2);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65121407", dial.getDataString());

        tap(list, 4);
        assertEquals(20, current(a));
        tap(list, 3);
        StartApp.run(a, () -> current(a) == 11);
        assertEquals("http://m.tuan.example/deal/g14", a.getURL());
        back(a, 20);
    }

    @Test
    public void weiboListPagesOnAndAnItemOpensItsPage() {
        ListView list = more(a, "t11", "大栅栏代售点", 8);
        assertEquals("五一返程票今日开售", text(list.getChildAt(0), R.id.tv_snippet));
        assertEquals("05-02 09:30", text(list.getChildAt(0), R.id.tv_time));
        nextPage(a, list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("新增自助取票机两台", text(row(a, list, 2), R.id.tv_snippet));

        tap(list, 0);
        StartApp.run(a, () -> current(a) == 19 && !text(page(a, 19), R.id.tv_snippet).isEmpty());
        View weibo = page(a, 19);
        assertEquals("大栅栏代售点", text(weibo, R.id.title_text));
        assertEquals("五一返程票今日开售", text(weibo, R.id.tv_snippet));
        MyImageView large = (MyImageView) weibo.findViewById(R.id.img_content_icon);
        StartApp.run(a, () -> large.getDrawable() != null);
        weibo.findViewById(R.id.tv_name).performClick();
        StartApp.run(a, () -> current(a) == 11);
        assertEquals("http://weibo.example/u/dashilan", a.getURL());
        back(a, 19);
        back(a, 20);
        back(a, 4);
    }

    @Test
    public void commentListPagesOn() {
        ListView list = more(a, "t01", "前门代售点", 9);
        assertEquals("服务态度好", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("游客一", text(list.getChildAt(0), R.id.tv_snippet));
        nextPage(a, list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2013-04-09", text(row(a, list, 2), R.id.tv_time));
    }

    @Test
    public void filmListPagesOnWithShowTimes() {
        ListView list = more(a, "m01", "大华影院", 10);
        assertEquals("归途", text(list.getChildAt(0), R.id.tv_snippet));
        assertEquals("8分", text(list.getChildAt(0), R.id.tv_time));
        assertEquals("10:00   12:30   ", text(list.getChildAt(0), R.id.tv_times_today));
        assertEquals("明天", text(list.getChildAt(0), R.id.tv_data_tomorrow));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_data_tomorrow).getVisibility());
        nextPage(a, list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("春运", text(row(a, list, 2), R.id.tv_snippet));
        assertEquals("后天", text(row(a, list, 2), R.id.tv_data_today));
    }

    @Test
    public void nextPageFailuresKeepTheRowsForARetry() throws Exception {
        ListView list = more(a, "t11", "大栅栏代售点", 7);
        ReplacementServer.register("search.example", ex -> ReplacementServer.send(ex, 503, "text/plain", "down"));
        nextPage(a, list);
        assertEquals("客官，网络连接异常哦", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
        ReplacementServer.register("search.example", ex -> ReplacementServer.send(ex, 200, "text/html", "<html>busy</html>"));
        nextPage(a, list);
        assertEquals("点击加载更多", text(row(a, list, 2), R.id.btn_list_footer));
        assertEquals(3, list.getAdapter().getCount());
    }
}
