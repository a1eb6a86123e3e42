package com.zenvidor.hongyan.android.application;

import android.app.Application;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

public class sfApplication extends Application {

    private static sfApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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
}
