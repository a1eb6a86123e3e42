/*
 * Resolves a string resource id to text through the application-wide context from sfApplication.
 */
package com.zenvidor.hongyan.android.utils;

import com.zenvidor.hongyan.android.application.sfApplication;

public class ColorUtils {

    public static String getString(int resId) {
        return sfApplication.getAppContext().getString(resId);
    }
}
