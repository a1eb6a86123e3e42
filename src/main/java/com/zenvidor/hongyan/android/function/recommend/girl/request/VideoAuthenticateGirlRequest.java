/*
 * Requests the video-authenticated girls and parses the data object's list array into beans.
 * VideoGirlAdapter shows the result and accepts a null list.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.VideoAuthenticateGirlBean;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The video-authenticated girls for the top strip.
 */
public class VideoAuthenticateGirlRequest extends BaseRequest<List<VideoAuthenticateGirlBean>> {

    public VideoAuthenticateGirlRequest(Callback<List<VideoAuthenticateGirlBean>> callback) {
        super(ApiUrls.getUrl("video_girls"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public List<VideoAuthenticateGirlBean> parse(JSONObject jData) {
        // A missing list makes optString return an empty string, which Gson reads as null.
        // VideoGirlAdapter treats a null list as zero rows.
        return new Gson().fromJson(jData.optString("list"), new TypeToken<List<VideoAuthenticateGirlBean>>() {}.getType());
    }
}
