/*
 * Sends fire-and-forget POSTs about VoIP hangups. hangup takes the peer uid and chat type from a
 * VoipBean. reportHangup sends uid, chat type, reason, duration and cost. Both fill a string map
 * and pass it to post, which wraps it in an anonymous BaseRequest whose callbacks are empty, so
 * callers never learn whether the server got it.
 */
package com.zenvidor.hongyan.android.function.voip;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the server that a call was hung up, and why.
 */
public class VoipHelper {

    public static void hangup(VoipBean voipBean) {
        Map<String, String> params = new HashMap<>();
        params.put("target_uid", voipBean.getTarget_uid());
        params.put("chat_type", String.valueOf(voipBean.getChat_type()));
        // A null target uid is not skipped: BaseRequest sends it through String.valueOf as the
        // text "null".
        post("voip_hangup", params);
    }

    public static void reportHangup(String uid, int chatType, int reason, long duration, long cost) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("chat_type", String.valueOf(chatType));
        params.put("reason", String.valueOf(reason));
        params.put("duration", String.valueOf(duration));
        params.put("cost", String.valueOf(cost));
        post("voip_hangup_report", params);
    }

    /**
     * The endpoint comes from ApiUrls.getUrl by name. params is final so the anonymous subclass's
     * getParams can return it. parse hands back the data object unchanged.
     */
    private static void post(String name, final Map<String, String> params) {
        new BaseRequest<JSONObject>(ApiUrls.getUrl(name), new BaseRequest.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFailure(ApiError error) {
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public JSONObject parse(JSONObject jData) {
                return jData;
            }
        }.execute();
    }
}
