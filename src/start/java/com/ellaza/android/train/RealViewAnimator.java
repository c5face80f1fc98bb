package com.ellaza.android.train;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own ViewAnimator shadow switches children without their in and out
 * animations, so a page's onAnimationEnd never comes. This shadow implements nothing, so
 * ViewAnimator runs as on Android. Registered in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
