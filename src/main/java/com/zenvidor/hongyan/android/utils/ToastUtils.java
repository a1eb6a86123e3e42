/*
 * Shows short toasts from either a resource id or a string, always through the application
 * context, so callers need no Activity.
 */
package com.zenvidor.hongyan.android.utils;

import android.widget.Toast;

import com.zenvidor.hongyan.android.application.sfApplication;

public class ToastUtils {

    public static void show(int resId) {
        Toast.makeText(sfApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String text) {
        Toast.makeText(sfApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
