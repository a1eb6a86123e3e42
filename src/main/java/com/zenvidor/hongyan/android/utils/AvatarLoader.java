/*
 * Displays avatar images into ImageViews through the shared ImageLoaderHelper, using one options
 * object.
 */
package com.zenvidor.hongyan.android.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvidor.hongyan.android.utils.image.ImageLoaderHelper;

public class AvatarLoader {

    /**
     * Built once and shared. getAvatarOptions returns this same instance, with both memory and
     * disk caching on.
     */
    private static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static DisplayImageOptions getAvatarOptions() {
        return avatarOptions;
    }

    public static void loadAvatar(String url, ImageView view) {
        ImageLoaderHelper.getInstance().display(url, view, avatarOptions);
    }
}
