/*
 * Launcher operations an adapter can trigger: stop animations and refresh data.
 */
package com.ellaza.android.launcher;

public interface MLaucherInterface {
    void stopAllAnimation();
    void notifyDataSetChanged();
}
