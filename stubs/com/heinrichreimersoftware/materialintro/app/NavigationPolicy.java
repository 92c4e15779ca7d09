/* Stand-in for the material-intro library (not served): a ViewPager of simple slides with back/next buttons. */
package com.heinrichreimersoftware.materialintro.app;

public interface NavigationPolicy {
    boolean canGoForward(int position);

    boolean canGoBackward(int position);
}
