/*
 * Base of a disk cache over one directory. setCacheRoot records the directory and deletes each
 * file the given policy ejects, removeAll deletes every file in it, and getStatus reports 3 for
 * any key, leaving disk lookups to subclasses.
 */
package com.ellaza.android.train.net;

import java.io.File;

/**
 * 磁盘缓存的基类: 管理缓存目录, 按DiskCachePolicy删除过期文件. 文件的命名与读写由子类完成.
 */
public abstract class CacheBase<K, V> {

	/** 未缓存 */
	private static final int STATUS_NONE = 3;

	private File mCacheRoot;

	/**
	 * 设置缓存目录并按规则删除其中过期的文件; root可为null(不使用磁盘缓存)
	 */
	public void setCacheRoot(File root, DiskCachePolicy policy) {
		mCacheRoot = root;
		// A null root, or a directory that cannot be listed, yields no files, so nothing is
		// deleted.
		File[] files = root == null ? null : root.listFiles();
		if (files != null && policy != null) {
			for (File file : files) {
				if (policy.eject(file)) {
					file.delete();
				}
			}
		}
	}

	public File getCacheRoot() {
		return mCacheRoot;
	}

	/**
	 * 缓存状态: 1 在内存中, 2 在磁盘上, 3 未缓存. 基类不在内存中保存数据, 磁盘上的文件由子类判断.
	 */
	public int getStatus(K key) {
		return STATUS_NONE;
	}

	/**
	 * 删除缓存目录下的所有文件
	 */
	public void removeAll() {
		File[] files = mCacheRoot == null ? null : mCacheRoot.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
