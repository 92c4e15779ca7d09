/*
 * Reports whether the system's high-contrast text setting is on, and returns false whenever that
 * can't be determined.
 */
package com.fendanex.utils;

import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public class LayoutUtils {
    /**
     * Returns false for a null context, a missing accessibility service, a missing method, a
     * non-Boolean result or any exception from the call.
     */
    public static boolean isHighContrastTextEnabled(Context context) {
        if (context != null) {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            Method getHighContrast = null;
            if (am != null) {
                try {
                    // Not part of the public API, so it is looked up by reflection
                    getHighContrast = am.getClass().getMethod("isHighTextContrastEnabled");
                } catch (NoSuchMethodException e) {
                    Log.i("LayoutUtils", "isHighTextContrastEnabled not found in AccessibilityManager");
                }
            }
            if (getHighContrast != null) {
                try {
                    // invoke returns the method's result boxed as an Object, hence the Boolean
                    // check.
                    Object object = getHighContrast.invoke(am);
                    if (object instanceof Boolean) {
                        return (boolean) object;
                    }
                } catch (Exception ex) {
                    Log.i("LayoutUtils", "isHighTextContrastEnabled invoked with an exception" + ex.getMessage());
                }
            }
        }
        return false;
    }
}
