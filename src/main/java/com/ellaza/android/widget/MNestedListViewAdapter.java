package com.ellaza.android.widget;

/**
 * Adapter of an MNestedListView; rows come back through recycle as in MListViewAdapter.
 */
public abstract class MNestedListViewAdapter extends MListViewAdapter {
}
