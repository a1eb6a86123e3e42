/*
 * Fetches chat users' names and pictures. It sends the uids as indexed parameters and reads the
 * data object as a map from uid to HongyanImUserInfo.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the chat users' names and pictures, by uid.
 */
public class UserInfoFetcher extends BaseRequest<Map<String, HongyanImUserInfo>> {

    private List<String> uids;

    public UserInfoFetcher(List<String> uids, Callback<Map<String, HongyanImUserInfo>> callback) {
        super(ApiUrls.getUrl("user_info"), callback);
        this.uids = uids;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < uids.size(); i++) {
            // Each key carries its index, so ["a","b"] sends uids[0]=a and uids[1]=b even though a
            // HashMap keeps no order. An empty list sends no uid at all.
            map.put("uids[" + i + "]", uids.get(i));
        }
        return map;
    }

    @Override
    public Map<String, HongyanImUserInfo> parse(JSONObject jData) {
        // The TypeToken keeps the map's generic type so Gson builds HongyanImUserInfo values.
        return new Gson().fromJson(jData.toString(), new TypeToken<Map<String, HongyanImUserInfo>>() {}.getType());
    }
}
