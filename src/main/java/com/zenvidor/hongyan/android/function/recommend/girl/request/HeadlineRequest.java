/*
 * Requests the headlines and parses the data object's list array into HeadlineBean entries.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.HeadlineBean;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The headlines for the ticker.
 */
public class HeadlineRequest extends BaseRequest<List<HeadlineBean>> {

    public HeadlineRequest(Callback<List<HeadlineBean>> callback) {
        super(ApiUrls.getUrl("headlines"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public List<HeadlineBean> parse(JSONObject jData) {
        // A missing list makes optString return an empty string, which Gson reads as null, so the
        // callback may get null.
        return new Gson().fromJson(jData.optString("list"), new TypeToken<List<HeadlineBean>>() {}.getType());
    }
}
