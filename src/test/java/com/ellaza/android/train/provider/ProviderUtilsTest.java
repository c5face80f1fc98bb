/*
 * Exercises the provider utility classes through the application context, so each call reaches the
 * content providers the manifest declares. Tests build rows with channel(), which always adds
 * showView "2" and showtype "list", insert them, and read them back to check order, updates,
 * deletes and lookups. Channel tables are ordered by the sort value; history and suggestions are
 * ordered newest first, which is why those tests sleep between inserts.
 */
package com.ellaza.android.train.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellaza.android.train.common.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider Utils' jobs, through the providers the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ProviderUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets id, name and sort, plus two extra keys that the tests check survive storage.
     */
    private static ItemInfo channel(String id, String name, int sort) {
        ItemInfo info = new ItemInfo();
        info.mId = id;
        info.mName = name;
        info.mSort = sort;
        info.put("showView", "2");
        info.put("showtype", "list");
        return info;
    }

    /**
     * Returns the ids in list order, so comparing with a fixed list checks both which rows came
     * back and their order.
     */
    private static List<String> ids(List<ItemInfo> infos) {
        List<String> ids = new ArrayList<String>();
        for (ItemInfo info : infos) {
            ids.add(info.mId);
        }
        return ids;
    }

    @Test
    public void homeChannelsBySortEditedAndDeleted() {
        // Inserting with sorts 2, 0, 1 makes the ascending read prove sorting rather than
        // insertion order.
        for (int sort : new int[] {2, 0, 1}) {
            ChannelProviderUtil.insertChannelInfo(context, 0, channel("c" + sort, "频道" + sort, sort));
        }
        List<ItemInfo> channels = ChannelProviderUtil.getChannelInfos(context, 0);
        assertEquals(Arrays.asList("c0", "c1", "c2"), ids(channels));
        // Moving the first row, c0, to sort 9 sends it after c1 (1) and c2 (2).
        ChannelProviderUtil.updateChannelSort(context, channels.get(0).mBaseId, 9);
        assertEquals(Arrays.asList("c1", "c2", "c0"), ids(ChannelProviderUtil.getChannelInfos(context, 0)));

        ChannelProviderUtil.updateChannelInfo(context, 0, channel("c1", "改名", 1));
        assertEquals("改名", ChannelProviderUtil.getChannelItemInfo(context, 0, "c1").mName);
        assertTrue(ChannelProviderUtil.deleteChannelInfo(context, 0, "c2"));
        assertFalse(ChannelProviderUtil.checkInTable(context, 0, "c2"));
    }

    @Test
    public void characteristicChannelsBySortWithShowView() {
        for (int sort : new int[] {2, 0, 1}) {
            // All rows use flag 3, and reads with flag 3 must return them sorted with the extra
            // keys intact.
            CharacteristicChannelProviderUtil.insertChannelInfo(context, 3, channel("k" + sort, "栏目" + sort, sort));
        }
        List<ItemInfo> columns = CharacteristicChannelProviderUtil.getChannelInfos(context, 3);
        assertEquals(Arrays.asList("k0", "k1", "k2"), ids(columns));
        assertEquals("2", columns.get(0).get("showView"));
        assertEquals("list", columns.get(0).get("showtype"));

        CharacteristicChannelProviderUtil.updateChannelInfo(context, 3, channel("k1", "改名", 1));
        assertEquals("改名", CharacteristicChannelProviderUtil.getChannelItemInfo(context, 3, "k1").mName);
        // This delete takes the row's mBaseId instead of flag and id; index 2 of the sorted list
        // is k2.
        assertTrue(CharacteristicChannelProviderUtil.deleteChannelInfo(context, columns.get(2).mBaseId));
        assertFalse(CharacteristicChannelProviderUtil.checkInTable(context, 3, "k2"));
    }

    @Test
    public void allChannelsFoundByNameInOneOrEveryFlag() {
        AllChannelProviderUtil.insertChannelInfo(context, 1, channel("a1", "火车票", 0));
        AllChannelProviderUtil.insertChannelInfo(context, 2, channel("a2", "汽车票", 0));
        // Flag 1 limits the name match to a1; flag -1 searches every flag, so "票" matches both
        // rows.
        assertEquals(Arrays.asList("a1"), ids(AllChannelProviderUtil.getLikeAlls(context, "火车", 1)));
        assertEquals(2, AllChannelProviderUtil.getLikeAlls(context, "票", -1).size());
        assertTrue(AllChannelProviderUtil.checkInTable(context, 2, "a2"));
    }

    @Test
    public void historyNewestFirstKeepsShowView() throws Exception {
        HistoryProviderUtil.insertChannelInfo(context, 0, channel("h1", "火车票", 0));
        // The short sleeps make insert times differ, so newest-first order does not depend on
        // equal timestamps.
        Thread.sleep(5);
        HistoryProviderUtil.insertChannelInfo(context, 0, channel("h2", "汽车票", 0));
        Thread.sleep(5);
        // Inserting h1 again must not add a third row: the result is h1 then h2, with h1 moved to
        // the front.
        HistoryProviderUtil.insertChannelInfo(context, 0, channel("h1", "火车票", 0));
        List<ItemInfo> history = HistoryProviderUtil.getChannelInfos(context, 0);
        assertEquals(Arrays.asList("h1", "h2"), ids(history));
        assertEquals("2", history.get(0).get("showView"));
        assertEquals("h2", HistoryProviderUtil.getChannelItemByName(context, 0, "汽车票").mId);
        HistoryProviderUtil.updateChannelInfo(context, 0, channel("h2", "汽车票", 0));
        assertEquals("2", HistoryProviderUtil.getChannelItemInfo(context, 0, "h2").get("showView"));
        assertEquals(2, HistoryProviderUtil.getLikeAlls(context, "票", -1).size());
    }

    @Test
    public void channelPictureSettingsKeptPerChannel() {
        ItemInfo info = channel("p1", "频道", 0);
        info.mMode = 2;
        info.mPolling = 1;
        info.mRemain = 3000;
        // Picture settings are stored per channel id and read back by that id.
        ChannelPictureProviderUtil.insertChannelPictureInfo(context, info);
        ItemInfo read = ChannelPictureProviderUtil.getChannelPictureInfos(context, "p1");
        assertEquals(2, read.mMode);
        assertEquals(3000, read.mRemain);

        info.mMode = 1;
        ChannelPictureProviderUtil.updateChannelPictureInfo(context, info);
        assertEquals(1, ChannelPictureProviderUtil.getChannelPictureInfos(context, "p1").mMode);
        assertTrue(ChannelPictureProviderUtil.deleteChannelPictureInfo(context, "p1"));
        // After deletion the lookup returns null instead of an empty item.
        assertNull(ChannelPictureProviderUtil.getChannelPictureInfos(context, "p1"));
    }

    @Test
    public void suggestionsNewestFirstBySubstring() throws Exception {
        int mark = SuggestionProviderConfigs.SUGGESTION_TYPE_SEARCH_KEYWORD;
        SuggestionProviderUtil.insertSuggestion(context, "北京西站", mark);
        Thread.sleep(5);
        SuggestionProviderUtil.insertSuggestion(context, "北京南站", mark);
        Thread.sleep(5);
        SuggestionProviderUtil.insertSuggestion(context, "天津站", mark);
        // This suggestion is stored under type 2, so it never shows in queries for the keyword
        // type.
        SuggestionProviderUtil.insertSuggestion(context, "北京北站", 2);
        Thread.sleep(5);
        // Re-inserting 北京西站 makes it the newest, and it still appears once; 天津站 is left out
        // because it lacks the "北京" substring.
        SuggestionProviderUtil.insertSuggestion(context, "北京西站", mark);
        assertEquals(Arrays.asList("北京西站", "北京南站"), SuggestionProviderUtil.getAlls(context, "北京", mark));

        SuggestionProviderUtil.deleteSuggestion(context, "北京西站", mark, null);
        // A null filter returns every suggestion of the type, newest first, once 北京西站 is deleted.
        assertEquals(Arrays.asList("天津站", "北京南站"), SuggestionProviderUtil.getAlls(context, null, mark));
    }
}
