package com.ellaza.android.train.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ellaza.android.train.Waits;
import com.ellaza.android.train.ui.MyImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ContentServer;
import replacement.ReplacementServer;

/** The update file download with resume, and pictures through ImageCache. */
@RunWith(RobolectricTestRunner.class)
public class DownloadImageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int port;

    @Before
    public void startServer() throws Exception {
        port = ReplacementServer.start();
        ContentServer.start();
    }

    @Test
    public void softDownloadThreadDownloadsAndResumes() throws Exception {
        String url = "http://127.0.0.1:" + port + "/download/train_1.1.apk";
        File full = download(url, new File(context.getCacheDir(), "a"), 0);
        assertEquals(52000, full.length());

        File dir = new File(context.getCacheDir(), "b");
        dir.mkdirs();
        FileOutputStream part = new FileOutputStream(new File(dir, "train_1.1.bin"));
        part.write(Arrays.copyOf(Files.readAllBytes(full.toPath()), 20000));
        part.close();
        File resumed = download(url, dir, 20000);
        assertArrayEquals(Files.readAllBytes(full.toPath()), Files.readAllBytes(resumed.toPath()));
    }

    private File download(String url, File dir, long resumedFrom) throws Exception {
        final long[] sizes = new long[2];
        final boolean[] success = new boolean[1];
        SoftDownloadThread thread = new SoftDownloadThread(context, "download", url, dir, "train_1.1.apk", "train_1.1.bin");
        thread.setOnDownloadListener(new SoftDownloadThread.MyDownloadListener() {
            public void onDownloadAboutFileSize() {
            }

            public void onDownloadFileSize(long nFileSize) {
                sizes[0] = nFileSize;
            }

            public void onDownloadProgress(long nDownloadFileSize) {
                sizes[1] = Math.max(sizes[1], nDownloadFileSize);
            }

            public void onDownLoadSuccess(boolean isNaviBeeDown) {
                success[0] = true;
            }

            public void onDownLoadError(boolean isNaviBeeDown) {
            }
        });
        thread.start();
        thread.join(30000);
        assertTrue(success[0]);
        assertEquals(52000, sizes[0]);
        assertTrue(sizes[1] > resumedFrom);
        assertTrue(!new File(dir, "train_1.1.bin").exists());
        return new File(dir, "train_1.1.apk");
    }

    @Test
    public void imageCacheDeliversToMyImageViewThenFromMemory() {
        String url = "http://images.example/api/image/clipping?imageURL=http://images.example/img/t01.png";
        ImageCache cache = new ImageCache(context);
        final MyImageView first = new MyImageView(context);
        first.setImageCache(cache, url);
        cache.setDrawableCache(url, first, 120, 50);
        Waits.until(() -> first.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(120, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());

        MyImageView second = new MyImageView(context);
        cache.setDrawableCache(url, second, 120, 50);
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }
}
