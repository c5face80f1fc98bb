/*
 * A BaseAdapter whose items are also addressed by string keys. Its optional hooks default to null,
 * false, one or doing nothing. A change notification reaches the launcher registered through
 * setLauncher before the adapter's ordinary observers.
 */
package com.ellaza.android.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 需要与Launcher联动的Adapter，数据变化时同时通知Launcher
 */
public abstract class MLauncherAdapter extends BaseAdapter {
    private MLaucherInterface launcherInterface;

    /**
     * 创建Key
     *
     * @param position
     *            需要创建key的位置
     * @return
     */
    public abstract String createKey(final int position);

    /**
     * 获取Posotion
     *
     * @param key
     *            Item的Key
     * @return
     */
    public abstract int getPosition(String key);

    /**
     * 是否可以编辑
     *
     * @param position
     *            item的位置
     * @return
     */
    public abstract boolean isEditable(int position);

    /**
     * 是否可以增加
     *
     * @param key
     * @return
     */
    public abstract boolean isAddable(String key);

    public abstract boolean hasChild(String key);

    public abstract View getView(String key, View convertview, ViewGroup parent);

    public View getAnimateView(String key, View convertView, final ViewGroup parent){
    	return null;
    }

    public void recycle(View view) {

    }

    /**
     * 在设置动画前获取首个View
     *
     * @return 默认为null
     */
    public View getFirstView(View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Launcher中FirstView占用的屏数
     *
     * @return
     */
    public int getFirstViewLineNum() {
        return 1;
    }

    /**
     * Package-private, so only code in this package registers a launcher; a later call replaces
     * the earlier one.
     */
    final void setLauncher(MLaucherInterface launcherInterface) {
        this.launcherInterface = launcherInterface;
    }
    /**
     * 是否需要刷新
     * @param position
     * @return 默认为false
     */
    public boolean isRefresh(int position){
    	return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Before any launcher is registered, only the ordinary observers are notified; otherwise
        // the launcher refreshes first.
        if (launcherInterface != null) {
            launcherInterface.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }
}
