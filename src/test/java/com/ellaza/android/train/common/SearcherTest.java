/*
 * Drives Searcher's request methods against the locally started replacement content server and
 * checks the SearchResult each one hands to its listener. setUp starts the server, fills Configs'
 * screen size and IMEI, builds an activity, and creates a Searcher whose listener appends every
 * delivered result to answers and its kind to kinds, so the two lists always grow together. Each
 * test goes through answer(), which runs one request, waits until answers gains an entry, and
 * returns the newest; kind() then tells how that entry arrived. Some tests change global state,
 * either the http.proxyPort system property or a server handler, and the proxy test puts the
 * property back in finally.
 */
package com.ellaza.android.train.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.Waits;
import com.ellaza.android.train.provider.FavoriteProviderUtil;
import com.ellaza.android.train.tools.ParserTool;
import com.ellaza.android.train.ui.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.ContentServer;
import replacement.ReplacementServer;

/** Searcher's requests against the replacement content server, as the pages make them. */
@RunWith(RobolectricTestRunner.class)
public class SearcherTest {

    /**
     * One fixed position serves as latitude and longitude for most list searches, so repeated
     * searches send identical parameters; the network-failure test depends on that to get its
     * earlier answers back from cache.
     */
    private static final double LAT = 39.9087, LNG = 116.3974;

    private Activity activity;
    private Searcher searcher;
    /**
     * Every result the listener received, in arrival order; answer() returns its last entry and
     * values() walks an entry's rows.
     */
    private final List<SearchResult> answers = new ArrayList<SearchResult>();
    /** "ok", "fail" or "fail+data" for each answer, as the listener was called. */
    private final List<String> kinds = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        Configs.screenWidth = 480;
        Configs.screenHeight = 800;
        Configs.IMEI = "imei-1";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both the success and the failure callbacks record the result, so a failed request still
        // ends answer()'s wait; a cancel records nothing, so a cancelled request would leave
        // answer() waiting.
        searcher = new Searcher(activity, new Searcher.OnSearchListener() {
            public void onSearchResponse(SearchResult result, int searchKey) {
                answers.add(result);
                kinds.add("ok");
            }

            // haveData splits failures that still carry data ("fail+data") from bare ones
            // ("fail"); the update check and the malformed-answer test assert that split.
            public void onSearchFail(SearchResult result, int searchKey, boolean haveData) {
                answers.add(result);
                kinds.add(haveData ? "fail+data" : "fail");
            }

            public void onSearchCancel(boolean isUserCancel) {
            }
        });
    }

    /** Runs the request and returns the answer it brings; kind() tells how it came. */
    private SearchResult answer(Runnable request) {
        // The size is read before the request runs, so the wait is for a new entry and not one
        // left by an earlier call; with 3 stored answers it waits until there are 4.
        final int before = answers.size();
        request.run();
        Waits.until(() -> answers.size() > before);
        // Taking the last entry assumes only one request is outstanding at a time, which every
        // test keeps by calling answer() in sequence.
        return answers.get(answers.size() - 1);
    }

    /**
     * kinds is appended in the same callback as answers, so its last entry belongs to the answer
     * just returned.
     */
    private String kind() {
        return kinds.get(kinds.size() - 1);
    }

    @Test
    public void listSearchAndNextPagesNearestFirstNoRowTwice() {
        SearchResult first = answer(() -> searcher.searchPoiForSingle("train", "train", LAT, LNG, "", 1,
                HttpHandler.CacheType.MANUAL_CACHE_HOUR));
        assertEquals(Searcher.TYPE_SEARCH_CHANNEL_POI_ALERT, first.getType());
        assertEquals(12, first.getAllCount());
        // A CustomProgressDialog is shown for the request and must already be dismissed when the
        // answer arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // seen collects ids across all pages; Set.add returns false on a repeat, so the assertTrue
        // fails if any row comes twice.
        Set<String> seen = new HashSet<String>();
        SearchResult page = first;
        while (true) {
            // last starts again at 0 for each page, so nearest-first order is checked within a
            // page, not across page boundaries.
            double last = 0;
            for (ItemInfo poi : page.getResults()) {
                assertTrue(seen.add(poi.mId));
                assertTrue(Double.parseDouble(poi.mDistance) >= last);
                last = Double.parseDouble(poi.mDistance);
            }
            // Paging stops only when hasNextPage says so; every further page comes from
            // searchNextPage and must carry the next-page type.
            if (!searcher.hasNextPage()) {
                break;
            }
            page = answer(() -> searcher.searchNextPage("train", 2));
            assertEquals(Searcher.TYPE_SEARCH_CHANNEL_POI_NEXT, page.getType());
        }
        // The distinct rows over all pages must number 17.
        assertEquals(17, seen.size());
    }

    @Test
    public void listSearchAsksAgainWhileTheServerIsNotReady() {
        // Elapsed time is measured so the assertion below can prove the searcher kept asking: the
        // cinema answer arrives as "ok" only after at least 2000 ms.
        long start = SystemClock.uptimeMillis();
        SearchResult result = answer(() -> searcher.searchPoiForSingle("cinema", "cinema", 39.9078, 116.4103, "", 1,
                HttpHandler.CacheType.MANUAL_CACHE_HOUR));
        assertEquals("ok", kind());
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertEquals("m01", result.getResults().get(0).mId);
        assertTrue(result.isRangeMore());
    }

    @Test
    public void businessAreasAndAllCities() {
        // Area results flattened to their "name" values: each letter row is followed by the areas
        // under it, with the letters in alphabetical order.
        SearchResult areas = answer(() -> searcher.searchBusinessByCity("", "北京", LNG, LAT, 3));
        assertEquals(Arrays.asList("C", "崇文门", "G", "国贸", "W", "王府井", "X", "西单", "Z", "中关村"), values(areas, "name"));
        SearchResult cities = answer(() -> searcher.searchAllCity(4));
        // The city list starts with a heading row and its entries, then letter groups; a city can
        // appear both under the heading and under its letter.
        assertEquals(Arrays.asList("热门城市", "北京", "上海", "B", "北京", "保定", "S", "上海", "T", "天津"), values(cities, "city"));
        // Index 1 is the first city under the heading, and its row carries the city code.
        assertEquals("010", cities.getResults().get(1).get("citycode"));
    }

    /**
     * Collects item.get(key) for each row of the result in order, so a row without the key adds
     * whatever get returns for it.
     */
    private static List<String> values(SearchResult result, String key) {
        List<String> values = new ArrayList<String>();
        for (ItemInfo item : result.getResults()) {
            values.add(item.get(key));
        }
        return values;
    }

    @Test
    public void detailWithItsSections() {
        // The cast holds because a found place is delivered as a DetailInfo; emptyResult shows an
        // unknown id is not.
        DetailInfo detail = (DetailInfo) answer(() -> searcher.getDetailInfo(5, HttpHandler.CacheType.ONE_HOUR, "t01"));
        assertEquals("http://images.example/img/t01.png", detail.getImage());
        assertEquals("CALL", detail.getActions().get(0).getType());
        // The describe text is parsed by ParserTool into entries; entry 1 has the phone title.
        assertEquals("电话", ParserTool.parserDescribes(detail.getDescribe()).get(1).getTitle());
        assertEquals(3, detail.getFavorables().getTotal());
        assertEquals("手续费减免", detail.getFavorables().getContents().get(0).getName());
        assertEquals("小王", detail.getBlogs().getContents().get(0).getName());
        assertEquals(Integer.valueOf(5), detail.getComments().getContents().get(0).getRating());

        // getDetailInfo2 with the cinema type brings a film section, whose first film's first
        // action holds the show times.
        DetailInfo cinema = (DetailInfo) answer(() -> searcher.getDetailInfo2(6, HttpHandler.CacheType.ONE_HOUR, "m01", "cinema"));
        assertEquals("10:00 12:30", cinema.getFilms().getContents().get(0).getActions().get(0).getTimes());
    }

    @Test
    public void sectionPagingForEachSectionType() {
        // Each row holds the section name passed to getDetailContntsNextPage, the place id, and
        // the text expected in the last item of page 2.
        String[][] sections = {{"favorables", "t01", "团体票"}, {"weibo", "t01", "可以买到往返票"},
            {"comments", "t01", "位置好找"}, {"film", "m01", "春运"}};
        for (final String[] s : sections) {
            DetailInfo page = (DetailInfo) answer(() -> searcher.getDetailContntsNextPage(s[1], 7, s[0], 2, 2));
            assertEquals(Searcher.TYPE_DETAIL_LIST_INFO, page.getType());
            // Sections map to getters: favorables and weibo have their own; every other name, film
            // included, is read through getComments.
            DetailPageInfo list = s[0].equals("favorables") ? page.getFavorables()
                    : s[0].equals("weibo") ? page.getBlogs() : page.getComments();
            assertEquals(2, list.getPageNum());
            DetailContentInfo item = list.getContents().get(list.getContents().size() - 1);
            // The field holding the checked text differs by section: name, film name, snippet, or
            // plain text for comments.
            assertEquals(s[2], s[0].equals("favorables") ? item.getName()
                    : s[0].equals("film") ? item.getFilmName() : s[0].equals("weibo") ? item.getSnippet() : item.getText());
        }
    }

    @Test
    public void favouriteAddAndRemoveWithTheLocalRecord() {
        // Only id and name are set; the local favourite record is written by the test through
        // FavoriteProviderUtil, not by the Searcher upload.
        ItemInfo poi = new ItemInfo();
        poi.mId = "t01";
        poi.mName = "前门代售点";
        SearchResult added = answer(() -> searcher.uploadingFavoritePoi("t01", false, 8));
        assertEquals(Searcher.TYPE_UPLOADING_FAVORITE, added.getType());
        assertTrue(FavoriteProviderUtil.insertPoiInfo(activity, 0, poi));
        assertTrue(FavoriteProviderUtil.checkInFavorite(activity, 0, "t01"));
        assertEquals("前门代售点", FavoriteProviderUtil.getFavoriteInfos(activity, 0).get(0).mName);

        SearchResult removed = answer(() -> searcher.deleteFavoritePoi("t01", false, 9));
        assertEquals(Searcher.TYPE_DELETE_FAVORITE, removed.getType());
        assertTrue(FavoriteProviderUtil.deletePoiInfo(activity, 0, "t01"));
        assertFalse(FavoriteProviderUtil.checkInFavorite(activity, 0, "t01"));
        // Deleting the same id a second time must come back as a bare failure.
        answer(() -> searcher.deleteFavoritePoi("t01", false, 10));
        assertEquals("fail", kind());
    }

    @Test
    public void shareLinkAndErrorReport() {
        SearchResult share = answer(() -> searcher.shareshortCutUrl("t01", 11));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // The share content must end with the short link for t01.
        assertTrue(share.getmItemInfo().get("content").endsWith("http://short.example/shorturl/t01"));

        // The answer's type echoes the error type that was passed, and the call succeeds for a
        // known id.
        SearchResult report = answer(() -> searcher.errorCorrectionUpload("t01", 12, Searcher.TYPE_ERROR_NO_GEOGRAPHIC, 3));
        assertEquals(Searcher.TYPE_ERROR_NO_GEOGRAPHIC, report.getType());
        assertEquals("ok", kind());
        // The unknown id x99 gets a bare failure.
        answer(() -> searcher.errorCorrectionUpload("x99", 13, Searcher.TYPE_ERROR_GEOGRAPHIC_LOCATION, 1));
        assertEquals("fail", kind());
    }

    @Test
    public void updateCheckThenDownloadAndResume() throws Exception {
        VersionInfo info = answer(() -> searcher.getUpdateApk("1", 14)).getInfo();
        assertEquals("1.1", info.getVersionName());
        assertEquals("train_1.1.apk", info.getApkName());
        assertEquals("新增影院频道\n修正地图定位", info.getVersionInfo());
        // Version "1" gets update info; version "2" gets a null result reported through
        // onSearchFail with haveData true.
        assertNull(answer(() -> searcher.getUpdateApk("2", 15)));
        assertEquals("fail+data", kind());

        // A full download into the empty directory "a" must give 52000 bytes.
        File full = download(info, new File(activity.getCacheDir(), "a"));
        assertEquals(52000, full.length());
        // Directory "b" gets the first 20000 bytes as the partial ".bin" file, so the second
        // download has to resume from it and still match the full file byte for byte.
        File dir = new File(activity.getCacheDir(), "b");
        dir.mkdirs();
        FileOutputStream part = new FileOutputStream(new File(dir, "train_1.1.bin"));
        part.write(Arrays.copyOf(Files.readAllBytes(full.toPath()), 20000));
        part.close();
        assertArrayEquals(Files.readAllBytes(full.toPath()), Files.readAllBytes(download(info, dir).toPath()));
    }

    /** Downloads as MainActivity does: "name.bin" while loading, renamed to the APK's name at the end. */
    private File download(VersionInfo info, File dir) throws Exception {
        // One-element arrays let the anonymous listener store values that this method reads after
        // join.
        final long[] size = new long[1];
        final boolean[] success = new boolean[1];
        String name = info.getApkName();
        // The partial name drops the last four characters of the APK name and adds ".bin":
        // "train_1.1.apk" becomes "train_1.1.bin", the file the resume test prepares.
        SoftDownloadThread thread = new SoftDownloadThread(activity, "download", info.getApkUrl(), dir, name,
                name.substring(0, name.length() - 4) + ".bin");
        thread.setOnDownloadListener(new SoftDownloadThread.MyDownloadListener() {
            public void onDownloadAboutFileSize() {
            }

            public void onDownloadFileSize(long nFileSize) {
                size[0] = nFileSize;
            }

            public void onDownloadProgress(long nDownloadFileSize) {
            }

            public void onDownLoadSuccess(boolean isNaviBeeDown) {
                success[0] = true;
            }

            public void onDownLoadError(boolean isNaviBeeDown) {
            }
        });
        thread.start();
        // join waits at most 30 seconds; a thread still running then leaves success false, so the
        // assertion below fails.
        thread.join(30000);
        assertTrue(success[0]);
        // The reported size is the full 52000 even when resuming from 20000 bytes.
        assertEquals(52000, size[0]);
        return new File(dir, name);
    }

    @Test
    public void networkFailureLeavesOnlyCachedAnswers() throws Exception {
        // These two calls fill the caches that the offline calls below must be answered from.
        answer(() -> searcher.searchPoiForSingle("train", "train", LAT, LNG, "", 16, HttpHandler.CacheType.MANUAL_CACHE_HOUR));
        answer(() -> searcher.getDetailInfo(17, HttpHandler.CacheType.ONE_HOUR, "t01"));
        // Binding port 0 picks a free port; closing it leaves the proxy property pointing at a
        // port nobody listens on, so requests through the proxy cannot connect.
        ServerSocket closed = new ServerSocket(0);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            // The same search as before still gives 12 rows, and the same detail is still a
            // DetailInfo, both without reaching the server.
            assertEquals(12, answer(() -> searcher.searchPoiForSingle("train", "train", LAT, LNG, "", 18,
                    HttpHandler.CacheType.MANUAL_CACHE_HOUR)).getAllCount());
            assertTrue(answer(() -> searcher.getDetailInfo(19, HttpHandler.CacheType.ONE_HOUR, "t01")) instanceof DetailInfo);
            // Cinema was never searched in this test, so there is nothing cached: a bare failure
            // with response code -1.
            SearchResult list = answer(() -> searcher.searchPoiForSingle("cinema", "cinema", LAT, LNG, "", 20,
                    HttpHandler.CacheType.MANUAL_CACHE_HOUR));
            assertEquals("fail", kind());
            assertEquals(-1, list.getResponseCode());
            // Detail t02 was never loaded, so it fails the same way.
            answer(() -> searcher.getDetailInfo(21, HttpHandler.CacheType.ONE_HOUR, "t02"));
            assertEquals("fail", kind());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void emptyResult() {
        // A keyword with no matches is still "ok", with no rows and no next page.
        SearchResult list = answer(() -> searcher.searchPoiForSingle("none", "none", LAT, LNG, "", 18,
                HttpHandler.CacheType.MANUAL_CACHE_HOUR));
        assertEquals("ok", kind());
        assertEquals(0, list.getResults().size());
        assertFalse(searcher.hasNextPage());
        SearchResult detail = answer(() -> searcher.getDetailInfo(19, HttpHandler.CacheType.ONE_HOUR, "x99"));
        assertFalse(detail instanceof DetailInfo);
    }

    @Test
    public void malformedAnswer() throws Exception {
        // From here on every request to the search host gets an HTML page instead of data.
        ReplacementServer.register("search.example", ex -> ReplacementServer.send(ex, 200, "text/html", "<html>busy</html>"));
        SearchResult list = answer(() -> searcher.searchPoiForSingle("train", "train", LAT, LNG, "", 20,
                HttpHandler.CacheType.MANUAL_CACHE_HOUR));
        // The list search treats the unparsable body as success with zero count, while section
        // paging reports a failure with data that keeps the section-list type.
        assertEquals("ok", kind());
        assertEquals(0, list.getAllCount());
        SearchResult section = answer(() -> searcher.getDetailContntsNextPage("t01", 21, "weibo", 2, 2));
        assertEquals("fail+data", kind());
        assertEquals(Searcher.TYPE_DETAIL_LIST_INFO, section.getType());
    }
}
