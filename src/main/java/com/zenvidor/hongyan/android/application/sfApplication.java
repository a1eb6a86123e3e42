/*
 * Sets up the whole process: it keeps itself in a static field, starts the image loader and the IM
 * SDK, and registers lifecycle callbacks. Each incoming IM message goes to the locked-screen
 * notifier while the keyguard is locked, otherwise to the banner of the activity in front, and is
 * dropped when neither applies. The lifecycle callbacks keep one CallNotificationView per activity
 * and point frontBanner at the resumed one. The static helpers depend on onCreate having run:
 * getAppContext is null before it, and isInitialized reports exactly that.
 */
package com.zenvidor.hongyan.android.application;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.CallNotificationView;
import com.zenvidor.hongyan.android.function.message.LockedScreenNotifier;
import com.zenvidor.hongyan.android.utils.image.ImageLoaderHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.WeakHashMap;

public class sfApplication extends Application {

    /**
     * Set first thing in onCreate and read by every static accessor. getUploadManager dereferences
     * it.
     */
    private static sfApplication instance;
    /**
     * Built on first use under the class lock in getUploadManager, then shared.
     */
    private static UploadManager uploadManager;
    /** Each activity's in-app banner, and the one of the activity in front (null when none is). */
    private final Map<Activity, CallNotificationView> banners = new WeakHashMap<>();
    /**
     * Set on resume and cleared on pause. A message that arrives while no activity is resumed,
     * with the screen unlocked, shows no banner.
     */
    private CallNotificationView frontBanner;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK setup so that getAppContext already works during the rest of
        // onCreate.
        instance = this;
        ImageLoaderHelper.getInstance().init(this);
        RongIM.init(this);
        RongIM.setOnReceiveMessageListener(new RongIM.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // The locked check comes first, so a locked screen never uses the banner even when
                // frontBanner is set.
                if (((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardLocked()) {
                    LockedScreenNotifier.getInstance().showMessage(message);
                } else if (frontBanner != null) {
                    frontBanner.show(message);
                }
                // Returns true for every message, whichever branch handled it or none.
                return true;
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Reuses the activity's banner if it has one, so each activity gets at most one,
                // created on its first resume.
                frontBanner = banners.get(activity);
                if (frontBanner == null) {
                    frontBanner = new CallNotificationView(activity);
                    banners.put(activity, frontBanner);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Android pauses the outgoing activity before resuming the next, so after a switch
                // frontBanner ends up on the new activity's banner.
                frontBanner = null;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes the banner and releases it. The WeakHashMap would also drop entries for
                // collected activities, but only this path calls release.
                CallNotificationView banner = banners.remove(activity);
                if (banner != null) {
                    banner.release();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static RongIM getImManager() {
        return RongIM.getInstance();
    }

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Uploads go only to the upload_host setting; dns(null) keeps the SDK's own resolver, which
     * names outside servers, out of the way.
     */
    public static synchronized UploadManager getUploadManager() {
        // Builds the manager once; the synchronized method keeps two threads from both building
        // it. It needs instance to be set, because upload_host is read through it.
        if (uploadManager == null) {
            ServiceAddress up = new ServiceAddress(instance.getString(R.string.upload_host));
            // The same address is passed as both hosts of the zone.
            uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).dns(null).build());
        }
        return uploadManager;
    }
}
