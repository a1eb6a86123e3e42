/*
 * Sends a list of profile uids to the say-hello-back endpoint and maps the whole JSON reply onto
 * SayHelloBeautyBackBean with Gson.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import android.util.Log;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.message.bean.SayHelloBeautyBackBean;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloBackRequest extends BaseRequest<SayHelloBeautyBackBean> {

    private List<String> beautyUids;

    public SayHelloBackRequest(List<String> beautyUids, Callback<SayHelloBeautyBackBean> callback) {
        super(ApiUrls.getUrl("sayhello_beautys_ids_back"), callback);
        this.beautyUids = beautyUids;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = null;
        // Uids are sent as indexed keys. For example, ["12","34"] becomes beauty_uids[0]=12 and
        // beauty_uids[1]=34. A null or empty list yields a null map.
        if (beautyUids != null && beautyUids.size() > 0) {
            map = new HashMap<>();
            int size = beautyUids.size();
            for (int i = 0; i < size; i++) {
                map.put("beauty_uids[" + i + "]", beautyUids.get(i));
            }
        }
        return map;
    }

    @Override
    public SayHelloBeautyBackBean parse(JSONObject jData) throws JSONException, IllegalStateException {
        return parseResponse(jData);
    }

    public SayHelloBeautyBackBean parseResponse(JSONObject jData) throws JSONException, IllegalStateException {
        // The full response body is logged under the tag "dev".
        Log.i("dev", "sayHello json:" + jData.toString());
        Gson gson = new Gson();
        // The whole object is mapped, not a sub-field; Gson ignores JSON fields that the bean does
        // not declare.
        return gson.fromJson(jData.toString(), SayHelloBeautyBackBean.class);
    }

}
