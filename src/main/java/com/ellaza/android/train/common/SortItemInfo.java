/*
 * Plain data holder: a title, a default index and two string lists, all public and mutable.
 */
package com.ellaza.android.train.common;

import java.util.ArrayList;

public class SortItemInfo {
    public String mTitle;
    public int mDefaultIndex;
    public ArrayList<String> mArrValues = new ArrayList<String>();
    public ArrayList<String> mArrLabels = new ArrayList<String>();
}
