/*
 * Launches the app for each test and checks the in-app browser on page 11, the ticket guide on
 * page 24, the favourites page 5 reached through an outside call, and navigation handed to the
 * web. Helpers from DetailListPageTest open lists, scroll rows and press BACK, while StartApp
 * supplies the launch, the location and the waits. endProcess calls Configs.destroy and sets
 * isOpenNaviBee back to true, because the last test turns it off.
 */
package com.ellaza.android.train;

import static com.ellaza.android.train.DetailListPageTest.back;
import static com.ellaza.android.train.DetailListPageTest.text;
import static com.ellaza.android.train.StartApp.current;
import static com.ellaza.android.train.StartApp.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.provider.FavoriteProviderUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Vector;

/** The browser, the ticket guide, the favourites, and the web navigation from the list's place, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @After
    public void endProcess() {
        Configs.destroy();
        // webNavigationStartsAtTheListsAddress sets this to false, so it is restored after every
        // test.
        Configs.isOpenNaviBee = true;
    }

    private static Intent outCall(String flag) {
        // An intent as if the app were called from outside, with OUT_FLAG naming the target; the
        // tests hand it to controller.newIntent.
        return new Intent(Intent.ACTION_MAIN).putExtra("OUT_FLAG", flag);
    }

    @Test
    public void browserLoadsFollowsLinksGoesBackAndForwardRefreshesAndOpensOutside() throws Exception {
        MainActivity a = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        ListView coupons = DetailListPageTest.more(a, 0, 0);
        DetailListPageTest.nextPage(a, coupons);
        // Coupon row 3, on the second page, opens the browser with its deal URL.
        coupons.performItemClick(DetailListPageTest.row(a, coupons, 3), 3, 3);
        StartApp.run(a, () -> current(a) == 11);
        WebView web = (WebView) page(a, 11).findViewById(R.id.webview);
        ShadowWebView engine = shadowOf(web);
        View previous = page(a, 11).findViewById(R.id.btn_previous);
        View next = page(a, 11).findViewById(R.id.btn_next);
        // History is used only after the first page has loaded.
        StartApp.run(a, () -> "http://m.tuan.example/deal/g14".equals(engine.getLastLoadedUrl()));

        // A non-http scheme is taken over (returns true) and loads nothing: the last loaded URL
        // stays the deal's.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay?id=g14"));
        assertEquals("http://m.tuan.example/deal/g14", engine.getLastLoadedUrl());
        // An http link is also taken over and loaded in the same view, which gives the view a
        // history: previous becomes clickable and next does not.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.tuan.example/deal/g14/buy"));
        StartApp.run(a, () -> previous.isClickable());
        assertFalse(next.isClickable());
        assertEquals(View.GONE, page(a, 11).findViewById(R.id.progressbar_webview).getVisibility());
        // Going back makes next clickable, and next returns to the buy page.
        previous.performClick();
        StartApp.run(a, () -> next.isClickable());
        assertEquals("http://m.tuan.example/deal/g14", web.getUrl());
        next.performClick();
        assertEquals("http://m.tuan.example/deal/g14/buy", web.getUrl());
        page(a, 11).findViewById(R.id.btn_refresh).performClick();
        // Refresh calls reload exactly once.
        assertEquals(1, engine.getReloadInvocations());

        page(a, 11).findViewById(R.id.btn_share).performClick();
        // Share opens a popup menu with two items; the first opens the current URL outside through
        // ACTION_VIEW and closes the menu.
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.listMenu);
        StartApp.run(a, () -> items.getChildCount() == 2);
        assertEquals("浏览器打开", ((android.widget.TextView) items.getChildAt(0)).getText().toString());
        items.performItemClick(items.getChildAt(0), 0, 0);
        Intent outside = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://m.tuan.example/deal/g14/buy", outside.getDataString());
        assertFalse(menu.isShowing());
        back(a, 20);
    }

    @Test
    public void ticketGuideDialsAndOpensItsLinks() throws Exception {
        MainActivity a = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        // The home button on page 4 opens the guide on page 24.
        page(a, 4).findViewById(R.id.btn_home).performClick();
        StartApp.run(a, () -> current(a) == 24);
        View guide = page(a, 24);
        assertEquals("购票攻略", text(guide, R.id.title_text));
        int[] ids = {R.id.iv_strategy_phone, R.id.iv_strategy_service, R.id.iv_search_nearby, R.id.iv_nearby_weibo};
        String[] opens = {"tel:95105105", "tel:12306", "http://short.example/abc123", "http://weibo.cn/exampleaccount"};
        // The first two images dial and the last two open links; each click's started intent is
        // checked in that order.
        for (int i = 0; i < ids.length; i++) {
            guide.findViewById(ids[i]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(i < 2 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, started.getAction());
            assertEquals(opens[i], started.getDataString());
        }
        back(a, 4);
        // BACK removes the guide page, not just hides it.
        assertFalse(a.isPageExits(24));
    }

    @Test
    public void favouritesOutCallListsTheKeptPlaces() throws Exception {
        ActivityController<MainActivity> controller = StartApp.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity a = controller.get();
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        // Loads the place list, so listPage holds the places that are read below.
        StartApp.placeList(a);
        // newIntent delivers the outside call to the activity that is already running.
        controller.newIntent(outCall("CHANNEL_FAVORITE"));
        StartApp.run(a, () -> current(a) == 5);
        View favourites = page(a, 5);
        assertEquals("我的收藏", text(favourites, R.id.title_text));
        // No place has been kept yet, and the page shows its text view.
        StartApp.run(a, () -> favourites.findViewById(R.id.text).getVisibility() == View.VISIBLE);
        back(a, 4);

        // Reads listPage's private vInfos field by reflection to get the listed places.
        Vector<ItemInfo> places = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(a, "listPage"), "vInfos");
        // Keeps place 0 under 0; true means the insert succeeded.
        assertTrue(FavoriteProviderUtil.insertPoiInfo(a, 0, places.get(0)));
        // A second outside call shows page 5 again, now with one row holding the place's name and
        // address.
        controller.newIntent(outCall("CHANNEL_FAVORITE"));
        ListView list = (ListView) page(a, 5).findViewById(R.id.favorite_nearby_list);
        StartApp.run(a, () -> list.getChildCount() == 1);
        assertEquals("大栅栏代售点", text(list.getChildAt(0), android.R.id.text1));
        assertEquals("北京市西城区大栅栏街21号", text(list.getChildAt(0), android.R.id.text2));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The wait also needs the detail's title filled, since page 21 can show before its data
        // arrives.
        StartApp.run(a, () -> current(a) == 21 && page(a, 21).isShown() && text(page(a, 21), R.id.tv_detail_title_name).length() > 0);
        assertEquals("大栅栏代售点", text(page(a, 21), R.id.tv_detail_title_name));
        assertEquals("北京市西城区大栅栏街21号", text(page(a, 21), R.id.tv_detail_address_name));
        back(a, 5);
    }

    @Test
    public void webNavigationStartsAtTheListsAddress() throws Exception {
        MainActivity a = StartApp.launch(new Intent(Intent.ACTION_MAIN)).get();
        StartApp.giveFix(StartApp.LAT, StartApp.LNG);
        // The location text has to be resolved first, because the navigation URL carries it.
        StartApp.run(a, () -> text(page(a, 4), R.id.my_loc).startsWith("北京"));
        // With this off, startNavi hands navigation to the web through ACTION_VIEW.
        Configs.isOpenNaviBee = false;
        ItemInfo place = new ItemInfo();
        place.mName = "大栅栏代售点";
        place.mLongitude = 11639505;
        place.mLatitude = 3990241;
        a.startNavi(place);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The URL has to carry on= with the current location text and dn= with the place name; the
        // full URL is the failure message.
        assertTrue(web.getDataString(), web.getDataString().contains("&on=" + text(page(a, 4), R.id.my_loc) + "&dn=大栅栏代售点"));
    }
}
