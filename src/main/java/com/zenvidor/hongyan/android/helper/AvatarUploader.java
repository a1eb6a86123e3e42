/*
 * Uploads an image file in two steps: an UploadTokenRequest fetches an upload token and key for
 * the given image type, then the Qiniu UploadManager sends the file with that token. When saveKey
 * is set, the upload response's data.header value is written to AccountManager and the profile may
 * be refreshed. Results reach the caller through UploadCallback, with a toast for success and for
 * the failure paths. The last key received is kept on the shared singleton and read back with
 * getKey().
 */
package com.zenvidor.hongyan.android.helper;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.request.UploadTokenRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了上传头像（包括上传到七牛服务器，以及本地缓存和更新等逻辑）
 */
public class AvatarUploader {
    /**
     * Created lazily under the class lock by getInstance(), so all callers share one qiniuKey.
     */
    private static AvatarUploader instance;
    private String qiniuKey = null;

    /**
     * 上传成功或失败的回调接口
     */
    public interface UploadCallback {
        /**
         * 上传成功
         */
        void onSuccess();

        /**
         * 上传失败
         */
        void onFailure();
    }

    public static synchronized AvatarUploader getInstance() {
        if (instance == null) {
            instance = new AvatarUploader();
        }

        return instance;
    }

    /**
     * 上传头像
     *
     * @param refreshProfile 上传头像成功并更新头像字段后是否刷新profile，true表示刷新，false为不刷新
     * @param saveKey        上传头像时，是否使用服务器返回的key，true为使用，false为不使用
     * @param imageType      请求上传凭证时所传的参数
     * @param file           上传的头像文件
     * @param callback       上传头像接口回调
     */
    public void upload(final boolean refreshProfile, final boolean saveKey, String imageType, final File file, final UploadCallback callback) {
        new UploadTokenRequest(imageType, new BaseRequest.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A null token response ends here without calling either callback method.
                if (data != null) {
                    String token = data.optString("token");
                    // Overwritten on each token response; with saveKey false a null key is passed
                    // to put() and returned by getKey().
                    qiniuKey = data.optString("key");
                    if (!saveKey) {
                        qiniuKey = null;
                    }

                    // A missing token or a null file reports failure without uploading.
                    if (!TextUtils.isEmpty(token) && file != null) {
                        sfApplication.getUploadManager().put(file, qiniuKey, token, new com.qiniu.android.storage.UpCompletionHandler() {
                            @Override
                            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                // A null ResponseInfo also leaves the callback uncalled.
                                if (info != null) {
                                    if (info.isOK()) {
                                        ToastUtils.show(R.string.str_upload_success);
                                        // onSuccess runs before the header is stored, so the
                                        // callback cannot rely on the new header or a refreshed
                                        // profile being in place.
                                        callback.onSuccess();

                                        if (saveKey && response != null) {
                                            try {
                                                // A response without a "data" object throws
                                                // JSONException, which is only logged; success has
                                                // already been reported by then.
                                                String header = response.getJSONObject("data").optString("header");
                                                AccountManager.getInstance().setHeader(header);
                                                if (refreshProfile)
                                                    AccountManager.getInstance().refreshProfile();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        ToastUtils.show(R.string.str_upload_failure);
                                        callback.onFailure();
                                    }
                                }
                            }
                        }, null);
                    } else {
                        ToastUtils.show(R.string.str_upload_failure);
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {
                ToastUtils.show(error.getMessage());
                // callback is dereferenced directly on every reporting path, so it must not be
                // null.
                callback.onFailure();
            }
        }).execute();
    }

    public String getKey() {
        return qiniuKey;
    }
}
