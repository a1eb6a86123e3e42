package com.zenvidor.hongyan.android.function.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.bean.User;
import com.zenvidor.hongyan.android.function.account.request.ProfileRequest;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

/**
 * Holds the signed-in user, stored as JSON in the "account" preferences so that it outlives the
 * process. Sign-in stores it through setUser.
 */
public class AccountManager {

    private static AccountManager instance;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return sfApplication.getAppContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * Null while nobody is signed in.
     */
    public User getUser() {
        return new Gson().fromJson(prefs().getString("user", null), User.class);
    }

    public void setUser(User user) {
        prefs().edit().putString("user", new Gson().toJson(user)).commit();
    }

    public int getUserType() {
        return getUser().getUser_type();
    }

    public void setHeader(String header) {
        User user = getUser();
        user.setHeader(header);
        setUser(user);
    }

    /**
     * Fetches the signed-in user's profile again and stores it.
     */
    public void refreshProfile() {
        new ProfileRequest(getUser().getUid(), new BaseRequest.Callback<User>() {
            @Override
            public void onSuccess(User user) {
                setUser(user);
            }

            @Override
            public void onFailure(ApiError error) {
            }
        }).execute();
    }
}
