/*
 * Drives the whole app's detail page through MainActivity. A test starts the app with
 * ListPageTest.start(), opens a list row with openDetail, and waits through StartApp.run until the
 * page shows. It then taps views and checks text, started intents, toasts, provider state and the
 * reports ContentServer recorded. Pages are identified by number through StartApp.current and
 * StartApp.page, and tests check which page is current after back presses. Configs and
 * DataContainer are reset after each test. To reach failure paths, tests point http.proxyPort at a
 * closed port or register a server handler that returns a broken answer.
 */
package com.ellaza.android.train.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellaza.android.train.Configs;
import com.ellaza.android.train.DataContainer;
import com.ellaza.android.train.MainActivity;
import com.ellaza.android.train.R;
import com.ellaza.android.train.StartApp;
import com.ellaza.android.train.provider.FavoriteProviderUtil;
import com.ellaza.android.widget.ImageBrowser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

import replacement.ContentServer;
import replacement.ReplacementServer;

/** The detail page of a place, opened from the list as a user taps it, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

    @After
    public void endProcess() {
        Configs.destroy();
        DataContainer.recycle();
    }

    /** Opens the detail of the list's row at index and waits until it shows. */
    public static MainActivity openDetail(MainActivity activity, int index) {
        // The row's index is passed as both position and id to the click.
        ListView list = StartApp.placeList(activity);
        list.performItemClick(list.getChildAt(index), index, index);
        View scroller = activity.findViewById(R.id.mscroller);
        // The detail's scroller becomes visible only once the detail is loaded, so returning after
        // this wait means the page is filled.
        StartApp.run(activity, () -> scroller.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Waits until the web page (page 11) shows, loading url. */
    public static void webPage(MainActivity activity, String url) {
        // All three must hold: page 11 is current, it is shown, and its WebView's last loaded URL
        // equals url.
        StartApp.run(activity, () -> StartApp.current(activity) == 11 && StartApp.page(activity, 11).isShown()
                && url.equals(shadowOf((WebView) StartApp.page(activity, 11).findViewById(R.id.webview)).getLastLoadedUrl()));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the menu row at index (of the share or error menu). */
    private static void menuRow(MainActivity activity, int index) {
        ListView rows = (ListView) activity.findViewById(R.id.tell_to_people_list);
        // Waits for all five rows, so getChildAt(index) is not null when it is tapped.
        StartApp.run(activity, () -> rows.getChildCount() == 5);
        rows.performItemClick(rows.getChildAt(index), index, index);
    }

    /** What the chooser started last offers to send. */
    private static Intent sent(MainActivity activity) {
        // The chooser wraps the real intent in EXTRA_INTENT; the wrapper's action is checked and
        // the inner intent is returned.
        StartApp.run(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The text that the chooser started last offers to send. */
    private static String sentText(MainActivity activity) {
        Intent send = sent(activity);
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static int drawn(View view) {
        // The resource id the view's background was created from, so drawables can be compared by
        // id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void back(MainActivity activity) {
        // Back is sent straight to onKeyDown, the path through which MainActivity closes its
        // pages.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void rowOpensItsDetailAndBackReturnsToTheList() throws Exception {
        MainActivity activity = ListPageTest.start();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(2, ((RatingBar) list.getChildAt(2).findViewById(R.id.ratingBar)).getRating(), 0);
        openDetail(activity, 2);
        // The detail opens as page 21.
        assertEquals(21, StartApp.current(activity));
        assertEquals("前门代售点", text(activity, R.id.tv_detail_title_name));
        assertEquals("北京市东城区前门大街12号", text(activity, R.id.tv_detail_address_name));
        assertEquals("010-65121037", text(activity, R.id.tv_detail_phone_name));
        ListView details = (ListView) activity.findViewById(R.id.mnlv_detail_main_listview_out);
        assertEquals(3, details.getAdapter().getCount());
        assertEquals(2, ((RatingBar) details.getChildAt(0).findViewById(R.id.rb_ratingBar)).getRating(), 0);
        assertEquals("电话", ((TextView) details.getChildAt(2).findViewById(R.id.tv_name)).getText());
        ViewGroup sections = (ViewGroup) activity.findViewById(R.id.rl_detail_weibo_favorable_comment);
        // The section container holds four children; the first two titles are the coupon count and
        // the blog heading.
        assertEquals(4, sections.getChildCount());
        assertEquals("3条优惠团购", ((TextView) sections.getChildAt(0).findViewById(R.id.tv_detail_weibo_favorable_comment_title)).getText());
        assertEquals("官方微博动态", ((TextView) sections.getChildAt(1).findViewById(R.id.tv_detail_weibo_favorable_comment_title)).getText());
        ListView coupons = (ListView) sections.getChildAt(0).findViewById(R.id.mnlv_detail_main_listview);
        assertEquals("前门代售点 2013-12-31", ((TextView) coupons.getChildAt(0).findViewById(R.id.tv_snippet)).getText());
        View weibo = ((ListView) sections.getChildAt(1).findViewById(R.id.mnlv_detail_main_listview)).getChildAt(0);
        assertEquals("小王 05-01 10:00 前门代售点今天人不多", ((TextView) weibo.findViewById(R.id.tv_name)).getText() + " "
                + ((TextView) weibo.findViewById(R.id.tv_time)).getText() + " " + ((TextView) weibo.findViewById(R.id.tv_snippet)).getText());
        // all three comments show
        ListView comments = (ListView) sections.getChildAt(2).findViewById(R.id.mnlv_detail_main_listview);
        assertEquals(3, comments.getChildCount());
        assertEquals("服务态度好", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_name)).getText());

        back(activity);
        // Back closes page 21 and returns to page 4, the list.
        StartApp.run(activity, () -> !activity.isPageExits(21));
        assertEquals(4, StartApp.current(activity));
    }

    @Test
    public void phoneRowDials() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        // The phone row starts ACTION_DIAL with a tel: URI, which opens the dialer without placing
        // a call.
        activity.findViewById(R.id.ll_detail_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65121037", dial.getDataString());
    }

    @Test
    public void addressRowOpensTheRouteMap() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        activity.findViewById(R.id.ll_detail_address).performClick();
        StartApp.run(activity, () -> activity.findViewById(R.id.rl_map_route).isShown());
        // The address row opens the route map as page 2002, with the activity's current item set
        // to t01.
        assertEquals(2002, StartApp.current(activity));
        assertEquals("t01", activity.getItemInfo().mId);
    }

    @Test
    public void favouriteOnAndOff() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        View star = activity.findViewById(R.id.btn_favorites);
        // The star's background resource shows the state: the plain drawable before, the pressed
        // one once the favourite is stored.
        assertEquals(R.drawable.btn_detail_favorites, drawn(star));
        star.performClick();
        StartApp.run(activity, () -> FavoriteProviderUtil.checkInFavorite(activity, 0, "t01"));
        assertEquals(R.drawable.icon_favorites_new_pressed, drawn(star));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A second control removes the favourite, restoring the plain drawable and showing its own
        // toast.
        activity.findViewById(R.id.iv_detail_change_title_favorable).performClick();
        StartApp.run(activity, () -> !FavoriteProviderUtil.checkInFavorite(activity, 0, "t01"));
        assertEquals(R.drawable.btn_detail_favorites, drawn(star));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureToast() throws Exception {
        MainActivity activity = ListPageTest.start();
        // Binding port 0 and closing it leaves the proxy property pointing at a port nobody
        // listens on.
        ServerSocket closed = new ServerSocket(0);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            ListView list = (ListView) activity.findViewById(R.id.list);
            list.performItemClick(list.getChildAt(2), 2, 2);
            StartApp.run(activity, () -> "网络不给力哦!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Checked after the property is restored: the title still shows, filled from the list row
        // despite the failed load.
        assertEquals("前门代售点", text(activity, R.id.tv_detail_title_name));
    }

    @Test
    public void malformedDetailLeavesTheHeaderOnly() throws Exception {
        MainActivity activity = ListPageTest.start();
        // Every request to the search host now gets JSON cut off after its first key.
        ReplacementServer.register("search.example", ex -> ReplacementServer.send(ex, 200, "application/json", "{\"name\":"));
        ListView list = (ListView) activity.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(2), 2, 2);
        StartApp.run(activity, () -> "前门代售点".equals(text(activity, R.id.tv_detail_title_name)));
        // Waits another 2000 ms of uptime, so a late load would have shown; the scroller must
        // still be INVISIBLE, leaving only the header.
        long later = SystemClock.uptimeMillis() + 2000;
        StartApp.run(activity, () -> SystemClock.uptimeMillis() > later);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mscroller).getVisibility());
        back(activity);
        StartApp.run(activity, () -> !activity.isPageExits(21));
    }

    @Test
    public void shareLinkOpensTheSharePageThatSendsIt() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        activity.findViewById(R.id.btn_tell_to_people).performClick();
        // The share button opens page 15, prefilled with name, address, phone and short link.
        StartApp.run(activity, () -> activity.isPageExits(15) && StartApp.current(activity) == 15);
        View share = StartApp.page(activity, 15);
        assertEquals("分享", ((TextView) share.findViewById(R.id.title_text)).getText());
        EditText text = (EditText) share.findViewById(R.id.et_share_content);
        assertEquals("前门代售点 北京市东城区前门大街12号 电话:010-65121037 http://short.example/shorturl/t01",
                text.getText().toString());
        // The edited text, not the prefilled one, is what the chooser offers to send.
        text.setText("快来 " + text.getText());
        share.findViewById(R.id.btn_share).performClick();
        assertTrue(sentText(activity).startsWith("快来 前门代售点"));
        back(activity);
        StartApp.run(activity, () -> !activity.isPageExits(15));
        assertEquals(21, StartApp.current(activity));
    }

    @Test
    public void forwardMenuRows() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        View menu = activity.findViewById(R.id.ll_tell_to_people);
        // The forward menu is titled as shown; row 3 sends the fixed text through a chooser and
        // then hides the menu.
        activity.findViewById(R.id.btn_share_detail).performClick();
        assertEquals("转发给朋友", text(activity, R.id.tv_title_to_people));
        menuRow(activity, 3);
        String text = "我在#图吧随行#发现一个不错的地方，快来看看吧：前门代售点，北京市东城区前门大街12号，010-65121037，"
                + "http://m.share.example/s/#t01";
        assertEquals(text, sentText(activity));
        assertEquals(View.GONE, menu.getVisibility());
        // the same text by SMS and by mail
        activity.findViewById(R.id.btn_share_detail).performClick();
        menuRow(activity, 0);
        Intent sms = sent(activity);
        // Row 0 sends the same text by SMS in sms_body, and row 1 by mail in EXTRA_TEXT.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
        activity.findViewById(R.id.btn_share_detail).performClick();
        menuRow(activity, 1);
        Intent mail = sent(activity);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        // A second control opens the same menu; row 2 only shows a toast from resources.
        activity.findViewById(R.id.iv_detail_change_title_transmit).performClick();
        menuRow(activity, 2);
        assertEquals(activity.getString(R.string.wx_toast1), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_share_detail).performClick();
        ListView rows = (ListView) activity.findViewById(R.id.tell_to_people_list);
        // Row 4 is the cancel row: it hides the menu and starts no activity.
        menuRow(activity, 4);
        assertEquals("取消", ((TextView) rows.getChildAt(4).findViewById(R.id.tv_tell_to_people)).getText());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorReportRowsAndForm() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        activity.findViewById(R.id.ll_detail_correction).performClick();
        assertEquals("商户报错", text(activity, R.id.tv_title_to_people));
        // Row 0 files a report with errcode 3; last() reads the newest report the server recorded.
        menuRow(activity, 0);
        StartApp.run(activity, () -> activity.getString(R.string.text_submit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", last().get("errcode"));
        // Clearing toasts makes the next wait see only a toast raised after this point.
        ShadowToast.reset();
        activity.findViewById(R.id.ll_detail_correction).performClick();
        menuRow(activity, 1);
        // its answer's toast comes before the form's, which the wait below reads
        StartApp.run(activity, () -> "1".equals(last().get("errcode")) && ShadowToast.getLatestToast() != null);

        activity.findViewById(R.id.ll_detail_correction).performClick();
        // Row 2 opens the form as page 17, prefilled with the place's name and phone.
        menuRow(activity, 2);
        StartApp.run(activity, () -> StartApp.current(activity) == 17);
        View form = StartApp.page(activity, 17);
        EditText name = (EditText) form.findViewById(R.id.et_commercial_name);
        assertEquals("前门代售点", name.getText().toString());
        assertEquals("010-65121037", ((EditText) form.findViewById(R.id.et_commercial_phone)).getText().toString());
        // An empty name is refused with the submit-fail toast, and the form stays open.
        name.setText("");
        form.findViewById(R.id.btn_commercial_submit).performClick();
        StartApp.run(activity, () -> activity.getString(R.string.text_submit_fail).equals(ShadowToast.getTextOfLatestToast()));
        name.setText("前门火车票代售点");
        form.findViewById(R.id.btn_commercial_submit).performClick();
        // A valid submit closes the form; the report carries the edited name and the unchanged
        // address, and page 21 is current again.
        StartApp.run(activity, () -> !activity.isPageExits(17));
        assertEquals("前门火车票代售点", last().get("name"));
        assertEquals("北京市东城区前门大街12号", last().get("address"));
        assertEquals(21, StartApp.current(activity));
    }

    @Test
    public void feedbackPage() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        activity.findViewById(R.id.ll_detail_correction).performClick();
        menuRow(activity, 3);
        StartApp.run(activity, () -> StartApp.current(activity) == 8);
        View feedback = StartApp.page(activity, 8);
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.title_text)).getText());
        View submit = feedback.findViewById(R.id.title_right);
        // Submit stays disabled until both the content and the contact fields hold text.
        assertTrue(!submit.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("营业时间 写错了");
        ((EditText) feedback.findViewById(R.id.et_contact_information)).setText("13800138000");
        assertTrue(submit.isEnabled());
        submit.performClick();
        StartApp.run(activity, () -> !activity.isPageExits(8));
        assertEquals(activity.getString(R.string.text_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("营业时间 写错了", last().get("content"));
        assertEquals("13800138000", last().get("contact"));

        activity.findViewById(R.id.ll_detail_correction).performClick();
        menuRow(activity, 3);
        StartApp.run(activity, () -> StartApp.current(activity) == 8);
        // The feedback page's home button also closes it and returns to the detail.
        StartApp.page(activity, 8).findViewById(R.id.btn_home).performClick();
        StartApp.run(activity, () -> !activity.isPageExits(8));
        assertEquals(21, StartApp.current(activity));
    }

    /**
     * Newest report recorded by ContentServer; it throws if no report has arrived yet.
     */
    private static Map<String, String> last() {
        return ContentServer.REPORTS.get(ContentServer.REPORTS.size() - 1);
    }

    @Test
    public void bannerOpensTheBigPictureBrowser() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        ImageView banner = (ImageView) activity.findViewById(R.id.im_detail_pics);
        // The banner is clicked only after its drawable loads.
        StartApp.run(activity, () -> banner.getDrawable() != null);
        banner.performClick();
        View big = activity.findViewById(R.id.rl_big_pic);
        assertEquals(View.VISIBLE, big.getVisibility());
        ImageBrowser browser = (ImageBrowser) activity.findViewById(R.id.ib_big_imgs);
        // The browser holds two pictures, and the tip shows position over total: "1/2", then "2/2"
        // after setSelection(1).
        assertEquals(2, browser.getChildCount());
        assertEquals("1/2", text(activity, R.id.tv_size_index_tip));
        browser.setSelection(1);
        assertEquals("2/2", text(activity, R.id.tv_size_index_tip));
        // Back closes the big-picture browser first, leaving page 21 current.
        back(activity);
        assertEquals(View.GONE, big.getVisibility());
        assertEquals(21, StartApp.current(activity));
    }

    /** Taps the detail's coupon row at index. */
    private static void coupon(MainActivity activity, int index) {
        ViewGroup sections = (ViewGroup) activity.findViewById(R.id.rl_detail_weibo_favorable_comment);
        ListView coupons = (ListView) sections.getChildAt(0).findViewById(R.id.mnlv_detail_main_listview);
        // Waits until the row at index exists before tapping it.
        StartApp.run(activity, () -> coupons.getChildCount() > index);
        coupons.performItemClick(coupons.getChildAt(index), index, index);
    }

    @Test
    public void couponImageIsSaved() throws Exception {
        // Row 3's place has a coupon whose first row opens an image preview.
        MainActivity activity = openDetail(ListPageTest.start(), 3);
        coupon(activity, 0);
        View preview = activity.findViewById(R.id.rl_send_pic_page);
        assertEquals(View.VISIBLE, preview.getVisibility());
        ImageView image = (ImageView) activity.findViewById(R.id.im_download_text_num);
        StartApp.run(activity, () -> image.getDrawable() != null);
        activity.findViewById(R.id.btn_download_text_download).performClick();
        // External storage is not mounted at first, so saving only toasts the no-SD-card message.
        assertEquals("未检测到SD卡信息!", ShadowToast.getTextOfLatestToast());
        // Once mounted, saving hides the preview and writes exactly one file under the coupons
        // directory; the toast shows the path as built, with two slashes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.btn_download_text_download).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        File coupons = new File(Environment.getExternalStorageDirectory(), "mapbar/accompany/coupons");
        assertEquals("图片已保存至:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "//mapbar/accompany/coupons",
                ShadowToast.getTextOfLatestToast());
        File[] saved = coupons.listFiles();
        assertEquals(1, saved.length);
        assertEquals(320, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void couponSmsNeedsAMobileNumberAndIsSent() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        coupon(activity, 0);
        View form = activity.findViewById(R.id.rl_send_sms_page);
        assertEquals(View.VISIBLE, form.getVisibility());
        View send = activity.findViewById(R.id.btn_download_text_send);
        send.performClick();
        // An empty number is refused, then "12345" as malformed; "13800138000" is accepted, which
        // hides the form and later toasts success.
        assertEquals("请输入手机号码", latestToast(activity));
        EditText phone = (EditText) activity.findViewById(R.id.et_download_text_num);
        phone.setText("12345");
        send.performClick();
        assertEquals("请输入正确的手机号码", latestToast(activity));
        phone.setText("13800138000");
        send.performClick();
        assertEquals(View.GONE, form.getVisibility());
        StartApp.run(activity, () -> "发送成功!请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));

        // Opening the second coupon and pressing back leaves the form hidden and page 21 current.
        coupon(activity, 1);
        back(activity);
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(21, StartApp.current(activity));
    }

    /**
     * Waits for a toast, reads it, then resets, so the next call waits for a new toast rather than
     * reading this one again.
     */
    private static String latestToast(MainActivity activity) {
        StartApp.run(activity, () -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void couponCallAndWebActions() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 3);
        // On row 3's place the second coupon dials its own number.
        coupon(activity, 1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65121111", dial.getDataString());
        back(activity);
        StartApp.run(activity, () -> !activity.isPageExits(21));

        // Row 4's place has a first coupon that opens the web page instead.
        openDetail(activity, 4);
        coupon(activity, 0);
        webPage(activity, "http://m.share.example/book/t12");
    }

    @Test
    public void actionListCallsAndOpensTheWebPage() throws Exception {
        MainActivity activity = openDetail(ListPageTest.start(), 2);
        ListView actions = (ListView) activity.findViewById(R.id.mnlv_action_listview);
        // The action list has two rows: a call that dials the place's number, then a web action
        // that opens page 11 on the place's URL.
        StartApp.run(activity, () -> actions.getChildCount() == 2);
        assertEquals("拨打电话", ((TextView) actions.getChildAt(0).findViewById(R.id.tv_detail_action_name)).getText());
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        assertEquals("tel:010-65121037", shadowOf(activity).getNextStartedActivity().getDataString());
        actions.performItemClick(actions.getChildAt(1), 1, 1);
        webPage(activity, "http://m.share.example/poi/t01");
    }

    @Test
    public void onlineTicketRowOfACinema() throws Exception {
        // The first entry of the local channel list gets this id before launch; the list that
        // opens then has the cinema 长安影城 at row 0.
        DataContainer.getLocalChannels(RuntimeEnvironment.getApplication(), "guidechannels.txt").get(0).mId =
                "4fc5fcc30ae936122c108303";
        MainActivity activity = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        StartApp.giveFix(39.9078, 116.3760);
        openDetail(activity, 0);
        assertEquals("长安影城", text(activity, R.id.tv_detail_title_name));
        ListView films = (ListView) activity.findViewById(R.id.mnlv_detail_main_listview);
        // Today's times go five to a line, each followed by three spaces, with a newline between
        // lines.
        assertEquals("10:00   12:30   14:00   16:30   19:00\n21:30   ",
                ((TextView) films.getChildAt(0).findViewById(R.id.tv_times_today)).getText());
        View ticket = activity.findViewById(R.id.ll_online_buy_ti);
        assertEquals(View.VISIBLE, ticket.getVisibility());
        assertEquals("在线购票35元起", text(activity, R.id.buy_film_ticket_online));
        ticket.performClick();
        // With nothing to handle the coupon URI, the ticket row opens the web ticket URL.
        assertEquals("http://m.share.example/tickets/m03", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent coupon = new Intent(Intent.ACTION_VIEW, Uri.parse("bd-moviecoupon://cinemadetails?id=m03"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "movie.coupon";
        app.activityInfo.name = "Cinema";
        // Once the package manager resolves the coupon URI, the same click starts that intent
        // instead of the web URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(coupon, app);
        ticket.performClick();
        assertEquals(coupon.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
