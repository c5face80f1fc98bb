/*
 * Has a single hook, writeFilterMap, which callers invoke to apply map touch filtering.
 */
package com.ellaza.android.train;

/**
 * 该接口用于过滤地图触屏响应
 */
public interface IFilterMapPointChange {
	void writeFilterMap();
}
