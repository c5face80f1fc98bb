/*
 * Reads a channel list JSON from assets once per asset name, parses it and keeps the list in a
 * static table. Each call returns a new Vector holding the same items, so callers can add or
 * remove entries without altering the cached list. checkMemory() empties the whole table when free
 * heap is low, and the next call reads the asset again.
 */
package com.ellaza.android.train;

import android.content.Context;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchParse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 本地数据容器：assets中的频道列表（与频道列表接口相同的JSON）读入后保存在内存中，内存不足或退出时释放。
 */
public class DataContainer {

	private static final Hashtable<String, Vector<ItemInfo>> localChannels = new Hashtable<String, Vector<ItemInfo>>();

	public static Vector<ItemInfo> getLocalChannels(Context context, String assetName) {
		Vector<ItemInfo> channels = localChannels.get(assetName);
		if (channels == null) {
			try {
				InputStream in = context.getAssets().open(assetName);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				channels = SearchParse.parseChannelListJson(out.toString("utf-8")).getResults();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A read or parse failure leaves channels null, so nothing is cached and the next call
			// tries the asset again.
			if (channels == null) {
				return null;
			}
			localChannels.put(assetName, channels);
		}
		return new Vector<ItemInfo>(channels);
	}

	/** 可用内存不足八分之一时释放缓存的数据 */
	public static void checkMemory() {
		Runtime runtime = Runtime.getRuntime();
		// Unclaimed heap plus free space inside the claimed part. For example, max 64 MB, total 40
		// MB and free 4 MB give 28 MB, which is above the 8 MB limit.
		long free = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
		if (free < runtime.maxMemory() / 8) {
			recycle();
		}
	}

	public static void recycle() {
		localChannels.clear();
	}
}
