/*
 * Calls POISearcherImpl and InverseGeocodeSearcherImpl as the app does and checks their parsed
 * results, with the "poi.example" host answered by a SearchServer that is registered before each
 * test. Every searcher reports to the one Answers listener, which checks it is called on the main
 * looper and queues each {result, flag, state}. Requests run in the background, so nextAnswer
 * polls the main looper until an entry arrives. next(flag) also requires the expected flag and
 * state 200, while nextAnswer alone is used for a failure. Each kind of search answers with its
 * own flag: 1 for keyword pages, 201 for inverse geocoding, and the others asserted below.
 */
package com.ellaza.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ReplacementServer;
import replacement.SearchServer;

/**
 * The place searches as MapLocPage and CoreService call them, answered by the
 * replacement server from stubs/server/replacement/places.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchersTest {

    // the Wangfujing business area, 1e-5 degree
    private static final int LAT = 3991440, LNG = 11641060;

    /**
     * One listener per test. An answer left unread would be the one returned by the next next()
     * call, so each test reads every answer it causes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        // Registered before each test, so every request to that host is answered by a fresh
        // SearchServer.
        ReplacementServer.register("poi.example", new SearchServer());
    }

    @Test
    public void keywordSearchPagesWithTotalCount() {
        POISearcher searcher = poiSearcher();
        // MapLocPage: (keyword, city, lat, lon, pageNum, pageSize, "0")
        searcher.searchPoiByKeyword("代售点", "北京", LAT, LNG, 1, 10, "0");
        // Page 1 with size 10 holds 10 of the 12 matches, and every POIObject carries the total,
        // 12. Latitude and longitude use the same 1e-5 degree units as LAT and LNG.
        List<POIObject> page = answers.next(1);
        assertEquals(10, page.size());
        assertEquals(12, page.get(0).getTotalCount());
        assertEquals("火车票代售点(王府井)", page.get(0).getName());
        assertEquals("东城区王府井大街88号", page.get(0).getAddress());
        assertEquals(3991600, page.get(0).getLat());
        assertEquals(11641200, page.get(0).getLon());
        searcher.searchPoiByKeyword("代售点", "北京", LAT, LNG, 2, 10, "0");
        // Page 2 holds the remaining 12 − 10 = 2 matches.
        assertEquals(Arrays.asList("火车票代售点(五道口)", "火车票代售点(中关村)"), names(answers.next(1)));
    }

    @Test
    public void keywordFilterDecodesBackToTheKeyword() throws Exception {
        String keyword = "a+b/c?d%e#f&g=h*i";
        // The filtered keyword must decode back unchanged. This matters most for "+", which
        // URLDecoder would otherwise turn into a space.
        assertEquals(keyword, URLDecoder.decode(Tools.characterFilter(keyword), "UTF-8"));
    }

    @Test
    public void otherPoiSearchForms() {
        POISearcher searcher = poiSearcher();
        searcher.searchPoiById("b14", "北京");
        assertEquals(Arrays.asList("北京饭店"), names(answers.next(0)));
        searcher.searchPoiByLabel("饭店", LAT, LNG);
        assertEquals(Arrays.asList("王府井饭店"), names(answers.next(3)));
        // within 5 km: Xizhimen, Wudaokou and Zhongguancun are further
        searcher.searchNearPoiByKeyword("代售点", "北京", LAT, LNG, 1, 10, "0");
        // The near search keeps 12 − 3 = 9 of the matches.
        assertEquals(9, ((List<POIObject>) answers.next(4)).size());
        searcher.searchNearPoiByLatLon("", "北京", "餐饮", LAT, LNG, 1, 10, "0");
        assertEquals(Arrays.asList("全聚德(前门)", "西单餐厅"), names(answers.next(2)));
        searcher.searchNearInfoType();
        // Results of type 204 and 205 are lists of strings. The two calls return the same three
        // entries in different orders, so each call keeps its own order.
        assertEquals(Arrays.asList("餐饮", "火车票代售点", "酒店"), answers.next(204));
        searcher.searcherPoiCommonKeyword();
        assertEquals(Arrays.asList("火车票代售点", "酒店", "餐饮"), answers.next(205));
        searcher.searchSuggest("上海", "和平");
        // Suggestions depend on the city: "和平" in 上海 gives one entry, and "火车票" in 北京 gives eight.
        assertEquals(Arrays.asList("和平饭店"), answers.next(237));
        searcher.searchSuggest("北京", "火车票");
        assertEquals(8, ((List<String>) answers.next(237)).size());
    }

    @Test
    public void inverseGeocodeOfTwoPoints() {
        InverseGeocodeSearcher searcher = new InverseGeocodeSearcherImpl(context);
        searcher.setOnResultListener(answers);
        searcher.getInverseGeocding(LAT, LNG);
        InverseGecodeObject o = answers.next(201);
        assertEquals(Arrays.asList("北京", "北京", "王府井", "火车票代售点(王府井)", "东城区王府井大街88号"),
                Arrays.asList(o.getCity(), o.getPoiCity(), o.getArea(), o.getPoiName(), o.getPoiAddress()));
        // Inputs are in 1e-5 degrees, so this point is 31.1925, 121.4375.
        searcher.getInverseGeocding(3119250, 12143750);
        o = answers.next(201);
        assertEquals(Arrays.asList("上海", "徐家汇", "火车票代售点(徐家汇)"),
                Arrays.asList(o.getCity(), o.getArea(), o.getPoiName()));
        // far from every city: an empty city, which MapLocPage shows as a failed lookup
        searcher.getInverseGeocding(3000000, 10000000);
        assertEquals("", ((InverseGecodeObject) answers.next(201)).getPoiCity());
    }

    @Test
    public void noResultNetworkFailureAndCancel() throws Exception {
        POISearcher searcher = poiSearcher();
        searcher.searchPoiByKeyword("不存在", "北京", LAT, LNG, 1, 10, "0");
        // A search with no match still answers with flag 1 and state 200, carrying an empty list
        // rather than a failure.
        assertEquals(0, ((List<POIObject>) answers.next(1)).size());

        String address = Configs.SERVER_ADDRESS;
        // Requests to an unregistered host fail. The failure arrives as a null result with state
        // 404, read through nextAnswer because next() would require 200. The finally block puts
        // the address back for later tests.
        Configs.SERVER_ADDRESS = "http://down.example/";
        try {
            searcher.searchPoiByKeyword("代售点", "北京", LAT, LNG, 1, 10, "0");
            Object[] failed = answers.nextAnswer();
            assertNull(failed[0]);
            assertEquals(404, failed[2]);
        } finally {
            Configs.SERVER_ADDRESS = address;
        }

        // MapLocPage: a new point cancels the pending lookup before asking again
        InverseGeocodeSearcher first = new InverseGeocodeSearcherImpl(context);
        first.setOnResultListener(answers);
        first.getInverseGeocding(3119250, 12143750);
        first.cancel();
        InverseGeocodeSearcher second = new InverseGeocodeSearcherImpl(context);
        second.setOnResultListener(answers);
        second.getInverseGeocding(LAT, LNG);
        assertEquals("北京", ((InverseGecodeObject) answers.next(201)).getCity());
        // The wait and the extra idle give the cancelled request time to answer. got stays empty,
        // so the cancelled lookup never reports and only the second lookup's answer was queued.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers.got.size());
    }

    private POISearcher poiSearcher() {
        POISearcher searcher = new POISearcherImpl(context);
        searcher.setOnResultListener(answers);
        return searcher;
    }

    private static List<String> names(List<POIObject> pois) {
        List<String> names = new ArrayList<String>();
        for (POIObject o : pois) {
            names.add(o.getName());
        }
        return names;
    }

    /** Collects the answers, each checked to arrive on the main thread. */
    private static final class Answers implements SearcherListener {
        /**
         * A first-in, first-out queue that is only added to on the main thread, as checked at 581.
         */
        final List<Object[]> got = new ArrayList<Object[]>();

        @Override
        public void onResult(Object result, int flag, int state) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            got.add(new Object[] {result, flag, state});
        }

        /** The next answer {result, flag, state}, waiting for the background request. */
        Object[] nextAnswer() {
            // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s, pass before the test
            // fails with "no answer".
            for (int i = 0; i < 1000 && got.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (got.isEmpty()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            assertTrue("no answer", !got.isEmpty());
            // Removing the oldest entry hands out answers in the order they arrived.
            return got.remove(0);
        }

        /** The next answer's result, which must have the flag and state 200. */
        @SuppressWarnings("unchecked")
        <T> T next(int flag) {
            // The cast to T is unchecked, so a caller expecting the wrong type only fails where it
            // uses the result.
            Object[] answer = nextAnswer();
            assertEquals(flag, answer[1]);
            assertEquals(200, answer[2]);
            return (T) answer[0];
        }
    }
}
