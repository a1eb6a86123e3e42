package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for an upload token (and key) for the signed-in user; the answer's data is handed on as is.
 */
public class UploadTokenRequest extends BaseRequest<JSONObject> {

    private String imageType;

    public UploadTokenRequest(String imageType, Callback<JSONObject> callback) {
        super(ApiUrls.getUrl("upload_token"), callback);
        this.imageType = imageType;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", AccountManager.getInstance().getUser().getUid());
        map.put("image_type", imageType);
        return map;
    }

    @Override
    public JSONObject parse(JSONObject jData) {
        return jData;
    }
}
