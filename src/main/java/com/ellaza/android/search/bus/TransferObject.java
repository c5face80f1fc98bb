/*
 * Holds one transfer plan's link, which BusSearcher#searchTransferDetail takes to fetch that
 * plan's route.
 */
package com.ellaza.android.search.bus;

/**
 * 类说明<br>
 * 公交换乘方案
 *
 */
public class TransferObject {
	private String link;

	public TransferObject(String link) {
		this.link = link;
	}

	/**
	 * getLink:方案详情的标识, 交给BusSearcher#searchTransferDetail<br>
	 */
	public String getLink() {
		return link;
	}
}
