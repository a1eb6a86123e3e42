/*
 * Fetches the say-hello candidate list without parameters and turns the reply's "list" field into
 * SayHelloBeautyBean objects with Gson.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloBeautyListRequest extends BaseRequest<List<SayHelloBeautyBean>> {

    public SayHelloBeautyListRequest(Callback<List<SayHelloBeautyBean>> callback) {
        super(ApiUrls.getUrl("sayhello_beautys"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        // The request sends no parameters.
        return null;
    }

    @Override
    public List<SayHelloBeautyBean> parse(JSONObject jData) throws JSONException, IllegalStateException {
        return parseBeauties(jData);
    }

    public List<SayHelloBeautyBean> parseBeauties(JSONObject jData) throws JSONException, IllegalStateException {
        List<SayHelloBeautyBean> recommendBeans = null;

        // If the reply is null or has no "list" key, the method returns null, so the callback
        // receives null rather than an empty list.
        if (jData != null && jData.has("list")) {
            Gson gson = new Gson();
            // optString returns the array's JSON text, which Gson parses again. The TypeToken
            // keeps the element type, which a plain List.class would lose.
            String listStr = jData.optString("list");
            recommendBeans = gson.fromJson(listStr, new TypeToken<List<SayHelloBeautyBean>>() {}.getType());
        }

        return recommendBeans;
    }
}
