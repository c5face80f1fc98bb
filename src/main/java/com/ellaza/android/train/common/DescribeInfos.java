/*
 * Wraps a list of DescribeInfo that starts empty; the setter swaps in a new list.
 */
package com.ellaza.android.train.common;

import java.util.ArrayList;

public class DescribeInfos {
	private ArrayList<DescribeInfo> describeInfos;
	public DescribeInfos(){
		describeInfos = new ArrayList<DescribeInfo>();
	}
	
	public ArrayList<DescribeInfo> getDescribeInfos() {
		return describeInfos;
	}
	public void setDescribeInfos(ArrayList<DescribeInfo> describeInfos) {
		this.describeInfos = describeInfos;
	}
	
}
