package com.fendanex.quiniela;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Goes with RealTabHost: the platform's TabSpec, instead of Robolectric's, builds the tab indicators. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
