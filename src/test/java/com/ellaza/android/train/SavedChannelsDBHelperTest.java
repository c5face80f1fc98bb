/*
 * Exercises the SavedChannelsDBHelper instance on the Robolectric application: two inserts, an
 * update of channel 7, a read back of its updated columns, a delete of 7, then a delete of
 * everything. Each step depends on the one before, so the order matters.
 */
package com.ellaza.android.train;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedChannelsDBHelperTest {

    @Test
    public void insertUpdateReadAndDeleteSavedChannels() {
        SavedChannelsDBHelper db = SavedChannelsDBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertChannel("7", "3", "116.39755", "39.907");
        db.insertChannel("8", "1", "121.47", "31.23");
        // Replaces channel 7's count, longitude and latitude; the read below expects the new
        // values in a single row.
        db.updateChannel("7", "5", "116.4", "39.9");

        Cursor c = db.getChannel("7");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("5", c.getString(c.getColumnIndexOrThrow(SavedChannelsDBHelper.CHANNEL_COUNT)));
        assertEquals("116.4", c.getString(c.getColumnIndexOrThrow(SavedChannelsDBHelper.LON)));
        assertEquals("39.9", c.getString(c.getColumnIndexOrThrow(SavedChannelsDBHelper.LAT)));
        c.close();

        // After 7 is deleted, only channel 8 remains.
        db.delChannel("7");
        Cursor all = db.getChannels();
        assertEquals(1, all.getCount());
        all.moveToFirst();
        assertEquals("8", all.getString(all.getColumnIndexOrThrow(SavedChannelsDBHelper.CHANNELID)));
        all.close();
        // After delAllChannels, no rows remain.
        db.delAllChannels();
        assertEquals(0, db.getChannels().getCount());
        db.close();
    }
}
