/*
 * Hosts a chat: it reads the target id and title from the intent and adds ConversationFragment
 * once. It also fetches the target's prices in the background into beautyInfo. The fragment builds
 * the IM library's input extension for the conversation type named in the intent and adds
 * ImageSendPlugin. getBalance and getBeautyVoiceOrVideoInfo expose the signed-in user's balance
 * and the target's prices.
 */
package com.zenvidor.hongyan.android.function.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.component.ImageSendPlugin;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyVoiceOrVideoInfoBean;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * The conversation with the target in its intent, as RongIM.startConversation opens it, with the
 * input bar whose plugin board carries the image plugin.
 */
public class ImConversationActivity extends FragmentActivity {

    /**
     * The fragment reads this through its activity when it builds its view.
     */
    private String targetId;
    private BeautyVoiceOrVideoInfoBean beautyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment is added, so it is in place whenever the fragment builds its
        // view.
        targetId = getIntent().getStringExtra("targetId");
        setTitle(getIntent().getStringExtra("title"));
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        }
        // Runs on every onCreate, including recreation, so the prices are fetched again each time.
        new BaseRequest<BeautyVoiceOrVideoInfoBean>(ApiUrls.getUrl("beauty_info"), new BaseRequest.Callback<BeautyVoiceOrVideoInfoBean>() {
            @Override
            public void onSuccess(BeautyVoiceOrVideoInfoBean info) {
                // Until this runs, getBeautyVoiceOrVideoInfo returns null.
                beautyInfo = info;
            }

            // A failure leaves beautyInfo null.
            @Override
            public void onFailure(ApiError error) {
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Null if the intent carried no targetId.
                return Collections.singletonMap("uid", targetId);
            }

            @Override
            public BeautyVoiceOrVideoInfoBean parse(JSONObject jData) {
                return new Gson().fromJson(jData.toString(), BeautyVoiceOrVideoInfoBean.class);
            }
        }.execute();
    }

    /**
     * The signed-in user's balance.
     */
    public int getBalance() {
        // Reads the stored user each call and needs someone signed in.
        return AccountManager.getInstance().getUser().getBalance();
    }

    /**
     * The target's prices, null until they are fetched or when the target has none.
     */
    public BeautyVoiceOrVideoInfoBean getBeautyVoiceOrVideoInfo() {
        return beautyInfo;
    }

    public static class ConversationFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RongExtension extension = new RongExtension(getContext());
            // valueOf throws IllegalArgumentException for a name that is not a ConversationType
            // constant, and NullPointerException if the extra is missing.
            extension.setConversation(Conversation.ConversationType.valueOf(getActivity().getIntent()
                    .getStringExtra("conversationType")), ((ImConversationActivity) getActivity()).targetId);
            extension.setFragment(this);
            extension.addPlugin(new ImageSendPlugin());
            return extension;
        }
    }
}
