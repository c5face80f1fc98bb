/*
 * Talks to the five content providers directly through ContentResolver, using the CONTENT_URI from
 * each provider's Configs. Each test calls insertAndRead, which checks insert, getType, the
 * default order and a single-row query, then asserts the values the provider supplied for columns
 * the insert left out. Then it calls updateDeleteAndReject, which updates and deletes by item URI
 * and checks that an unmatched path is refused. The helpers must run in that order, because the
 * second expects the two rows the first inserted and leaves one.
 */
package com.ellaza.android.train.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The five content providers, reached through the resolver on the URIs their Configs give, as the
 * app registers them in its manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Resolver of the test application, so the URIs resolve to the providers the manifest
     * registers.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void channelProvider() {
        Uri uri = ChannelProviderConfigs.Channel.CONTENT_URI;
        // Defaults on the row inserted with only a name: notdelete "false", refreshTime 300000,
        // refreshRange 500 and flag 0.
        Cursor c = insertAndRead(uri, "name", ChannelProviderConfigs.Channel.CONTENT_ITEM_TYPE);
        assertEquals("false", c.getString(c.getColumnIndexOrThrow("notdelete")));
        assertEquals(300000L, c.getLong(c.getColumnIndexOrThrow("refreshTime")));
        assertEquals(500, c.getInt(c.getColumnIndexOrThrow("refreshRange")));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("flag")));
        c.close();
        // "channel/x" adds an extra segment after a known path, which must still be refused.
        updateDeleteAndReject(uri, "name", "channel/x");
    }

    @Test
    public void allChannelProvider() {
        Uri uri = AllChannelProviderConfigs.Channel.CONTENT_URI;
        Cursor c = insertAndRead(uri, "name", AllChannelProviderConfigs.Channel.CONTENT_ITEM_TYPE);
        assertEquals("false", c.getString(c.getColumnIndexOrThrow("notdelete")));
        assertEquals(300000L, c.getLong(c.getColumnIndexOrThrow("refreshTime")));
        assertEquals(500, c.getInt(c.getColumnIndexOrThrow("refreshRange")));
        c.close();
        updateDeleteAndReject(uri, "name", "other");
    }

    @Test
    public void historyProvider() {
        Uri uri = HistoryProviderConfigs.Channel.CONTENT_URI;
        Cursor c = insertAndRead(uri, "name", HistoryProviderConfigs.Channel.CONTENT_ITEM_TYPE);
        assertEquals("false", c.getString(c.getColumnIndexOrThrow("notdelete")));
        assertEquals(300000L, c.getLong(c.getColumnIndexOrThrow("refreshTime")));
        c.close();
        updateDeleteAndReject(uri, "name", "history");
    }

    @Test
    public void favoriteProvider() {
        Uri uri = FavoriteProviderConfigs.Fav.CONTENT_URI;
        Cursor c = insertAndRead(uri, "name", FavoriteProviderConfigs.Fav.CONTENT_ITEM_TYPE);
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("flag")));
        c.close();
        updateDeleteAndReject(uri, "name", "fav/1/2");
    }

    @Test
    public void channelPictureProvider() {
        Uri uri = ChannelPictureProviderConfigs.ChannelPicture.CONTENT_URI;
        Cursor c = insertAndRead(uri, "temp1", ChannelPictureProviderConfigs.ChannelPicture.CONTENT_ITEM_TYPE);
        // The picture provider fills name with an empty string and mode and polling with 0.
        assertEquals("", c.getString(c.getColumnIndexOrThrow("name")));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("mode")));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("polling")));
        c.close();
        updateDeleteAndReject(uri, "temp1", "channelpicture");
    }

    /**
     * Inserts a row with only a text column and one with an older update time; the default order
     * (update time ascending) lists the older one first. Returns the cursor on the defaulted row.
     */
    private Cursor insertAndRead(Uri uri, String column, String itemType) {
        ContentValues values = new ContentValues();
        values.put(column, "newer");
        // This insert leaves updatetime out, so the provider supplies it; the returned item URI is
        // used for getType and the single-row query.
        Uri newer = resolver.insert(uri, values);
        assertEquals(itemType, resolver.getType(newer));
        ContentValues older = new ContentValues();
        older.put(column, "older");
        // An updatetime of 1 is below any time the provider supplies, so under the default order
        // this row lists first.
        older.put("updatetime", 1L);
        resolver.insert(uri, older);

        Cursor all = resolver.query(uri, null, null, null, null);
        assertEquals(2, all.getCount());
        all.moveToFirst();
        assertEquals("older", all.getString(all.getColumnIndexOrThrow(column)));
        all.moveToNext();
        assertEquals("newer", all.getString(all.getColumnIndexOrThrow(column)));
        // Confirms that the provider filled updatetime on the first row with a value above 1.
        assertTrue(all.getLong(all.getColumnIndexOrThrow("updatetime")) > 1L);
        all.close();

        Cursor one = resolver.query(newer, null, null, null, null);
        assertEquals(1, one.getCount());
        one.moveToFirst();
        // The cursor is returned open on the defaulted row; each caller closes it after reading.
        return one;
    }

    /** Updates and deletes the first row by its item URI, then checks an unknown path is refused. */
    private void updateDeleteAndReject(Uri uri, String column, String unknownPath) {
        // The first row in default order is the "older" one, so that row is updated and deleted
        // and "newer" remains.
        Cursor all = resolver.query(uri, null, null, null, null);
        all.moveToFirst();
        Uri item = ContentUris.withAppendedId(uri, all.getLong(all.getColumnIndexOrThrow("_id")));
        all.close();

        ContentValues change = new ContentValues();
        change.put(column, "changed");
        // An update through the item URI must touch exactly one row.
        assertEquals(1, resolver.update(item, change, null, null));
        Cursor one = resolver.query(item, null, null, null, null);
        one.moveToFirst();
        assertEquals("changed", one.getString(one.getColumnIndexOrThrow(column)));
        one.close();

        assertEquals(1, resolver.delete(item, null, null));
        Cursor left = resolver.query(uri, null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();

        // Same authority with a path the provider does not match; the query must throw
        // IllegalArgumentException with a message starting "Unknown URI", and fail() runs if it
        // returns normally.
        Uri unknown = Uri.parse("content://" + uri.getAuthority() + "/" + unknownPath);
        try {
            resolver.query(unknown, null, null, null, null);
            fail("unknown URI accepted: " + unknown);
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown URI"));
        }
    }
}
