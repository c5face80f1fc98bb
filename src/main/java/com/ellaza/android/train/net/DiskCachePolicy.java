package com.ellaza.android.train.net;

import java.io.File;

/**
 * 磁盘缓存的淘汰规则
 */
public interface DiskCachePolicy {
	/**
	 * @return 缓存文件是否应被删除
	 */
	public boolean eject(File file);
}
