package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.function.account.AccountManager;

public class UserPrefs {

    /**
     * The key under which per-user flags are stored: the signed-in user's uid.
     */
    public static String getUserKey() {
        return AccountManager.getInstance().getUser().getUid();
    }
}
