package com.zenvidor.hongyan.android.utils;

import android.content.res.Resources;

public class DensityUtils {

    /**
     * Uses the system display metrics, so it works before any view or context exists.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
