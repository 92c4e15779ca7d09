package com.fendanex.quiniela;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs to itself and adds no tab views, which the profile
 * screen hides by index; this empty shadow replaces it, so the platform's TabHost runs as it does on
 * a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
