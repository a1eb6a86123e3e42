package com.zenvidor.hongyan.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.User;
import com.zenvidor.hongyan.android.stubs.ApiServer;

import java.util.concurrent.Callable;

public class TestSupport {

    /** Starts the server stand-in afresh and signs user 100 in, as a sign-in would store it. */
    public static ApiServer signedIn() {
        ApiServer server = ApiServer.start();
        AccountManager.getInstance().setUser(new User("100", "Tom", 0, 5));
        return server;
    }

    /** Drops the app's singletons, which outlive the application that each test gets afresh. */
    public static void clearInstances(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            java.lang.reflect.Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until done holds; network work runs on real threads meanwhile. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
