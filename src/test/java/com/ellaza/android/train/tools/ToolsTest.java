/*
 * Checks the two picture caches against the replacement content server started before each test.
 * ImageCache must load a clipping URL into a MyImageView at the requested size, then give a second
 * view the same Bitmap without waiting. ChannelPicCache, given a listener that supplies one
 * channel and reports it on screen, must load that channel's picture, report the change, and keep
 * the picture on disk.
 */
package com.ellaza.android.train.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.ellaza.android.train.Waits;
import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.net.ChannelPicCache;
import com.ellaza.android.train.ui.MyImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ContentServer;

/** Pictures: ImageCache, ChannelPicCache. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void imageCacheDeliversToMyImageViewThenFromMemory() {
        String url = "http://images.example/api/image/clipping?imageURL=http://images.example/img/t01.png";
        ImageCache cache = new ImageCache(context);
        final MyImageView first = new MyImageView(context);
        // The view is bound to the cache and URL before the request is made.
        first.setImageCache(cache, url);
        cache.setDrawableCache(url, first, 120, 50);
        // The first load finishes later, so the test waits for the drawable to appear.
        Waits.until(() -> first.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(120, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());

        MyImageView second = new MyImageView(context);
        cache.setDrawableCache(url, second, 120, 50);
        // No wait here: the second view gets the very same Bitmap object straight away, which
        // shows it came from memory.
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }

    @Test
    public void channelPicCacheLoadsAndKeepsTheChannelPicture() {
        final ItemInfo train = new ItemInfo();
        train.mId = "train";
        // Coordinates are integers scaled by 100000: 3990870 stands for 39.9087, the latitude
        // SearcherTest also uses.
        train.mLatitude = 3990870;
        train.mLongitude = 11639740;
        final List<String> changed = new ArrayList<String>();
        ChannelPicCache cache = new ChannelPicCache(context, new ChannelPicCache.OnChannelPicChangedListener() {
            public void onChannelPicChanged(String id) {
                changed.add(id);
            }

            public ItemInfo getPicChannelInfo(String key) {
                return train;
            }

            public boolean checkInScreen(String key) {
                return true;
            }
        });
        // The size is set before the task is added, and getNewChannelPic is then asked for the
        // same 200 by 150.
        cache.initChannelPicSize(200, 150);
        cache.addPicTask("train", false);
        // Waits for the listener's change callback, which signals that the picture has loaded.
        Waits.until(() -> !changed.isEmpty());
        byte[] png = cache.getNewChannelPic(train, 200, 150);
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(200, picture.getWidth());
        assertEquals(150, picture.getHeight());
        assertTrue(cache.isCacheInDisk(train));
        // getFinishKey must report the key of the task that just finished.
        assertEquals("train", cache.getFinishKey());
    }
}
