package com.zenvidor.hongyan.android.application;

import android.app.Application;
import android.content.Context;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.image.ImageLoaderHelper;

import io.rong.imkit.RongIM;

import org.greenrobot.eventbus.EventBus;

public class sfApplication extends Application {

    private static sfApplication instance;
    private static UploadManager uploadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoaderHelper.getInstance().init(this);
        RongIM.init(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Uploads go only to the upload_host setting; dns(null) keeps the SDK's own resolver, which
     * names outside servers, out of the way.
     */
    public static synchronized UploadManager getUploadManager() {
        if (uploadManager == null) {
            ServiceAddress up = new ServiceAddress(instance.getString(R.string.upload_host));
            uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).dns(null).build());
        }
        return uploadManager;
    }
}
