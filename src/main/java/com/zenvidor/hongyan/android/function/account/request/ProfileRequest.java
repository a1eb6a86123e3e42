/*
 * Asks the profile endpoint for one user by a single uid parameter. It turns the answer's data
 * object into a User. AccountManager.refreshProfile stores the result.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.bean.User;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class ProfileRequest extends BaseRequest<User> {

    private String uid;

    public ProfileRequest(String uid, Callback<User> callback) {
        super(ApiUrls.getUrl("profile"), callback);
        this.uid = uid;
    }

    @Override
    public Map<String, String> getParams() {
        // An immutable one-entry map.
        return Collections.singletonMap("uid", uid);
    }

    @Override
    public User parse(JSONObject jData) {
        // Converts the object to a string and back, because Gson reads JSON text, not org.json
        // objects.
        return new Gson().fromJson(jData.toString(), User.class);
    }
}
