/*
 * Builds the recommendation screen: it inflates the layout and wires pull-to-refresh to reload the
 * top part's girls and headlines. If the signed-in user's say-hello flag is not set, it fetches
 * say-hello candidates and shows them in a SayHelloDialog. The two static launchers start the
 * screen from any context and carry a call payload under an extra key; the onCreate here does not
 * read those extras.
 */
package com.zenvidor.hongyan.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.UserPrefs;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.recommend.view.RecommendationTopPartView;
import com.zenvidor.hongyan.android.function.sayhello.SayHelloBeautyBean;
import com.zenvidor.hongyan.android.function.sayhello.SayHelloBeautyListRequest;
import com.zenvidor.hongyan.android.function.sayhello.SayHelloDialog;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.helper.PreferenceStore;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The recommendation page. Pulling it down reloads the top part. A user who has not said hello
 * yet is offered the say-hello candidates.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Assigned in onCreate before the refresh handler is installed, so the handler always finds it
     * set.
     */
    private RecommendationTopPartView topPart;

    /**
     * Opens the page with the incoming fake call in the "fake_call" extra.
     */
    public static void startWithFakeCall(Context context, ExtentionValue.FakeCallValueBean fakeCall) {
        // NEW_TASK lets callers that are not activities start the screen. The payload must be
        // Serializable to go into an extra, which FakeCallValueBean is.
        context.startActivity(new Intent(context, MainActivity.class).putExtra("fake_call", fakeCall)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the page with the incoming VoIP call in the "voip_call" extra.
     */
    public static void startWithVoipCall(Context context, VoipBean voipCall) {
        context.startActivity(new Intent(context, MainActivity.class).putExtra("voip_call", voipCall)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The layout must hold a RecommendationTopPartView under top_part, or this cast throws
        // ClassCastException.
        topPart = (RecommendationTopPartView) findViewById(R.id.top_part);
        PtrFrameLayout ptrFrame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates to the library's default check: a pull starts a refresh only while the
                // content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                topPart.loadGirls();
                topPart.loadHeadlines();
                // Called as soon as both load calls return, so the header closes without waiting
                // for any result those calls deliver later.
                frame.refreshComplete();
            }
        });
        // Needs a signed-in user: getUserKey reads the uid from the stored user, which is null
        // while nobody is signed in. The flag lives under the user's uid, so each account on the
        // device has its own.
        PreferenceStore sayHello = PreferenceStore.open(this, "preference_sayhello", Context.MODE_PRIVATE);
        // A missing entry reads as false, so a user with no flag gets the request.
        if (!sayHello.getBoolean(UserPrefs.getUserKey(), false)) {
            new SayHelloBeautyListRequest(new BaseRequest.Callback<List<SayHelloBeautyBean>>() {
                @Override
                public void onSuccess(List<SayHelloBeautyBean> beauties) {
                    // A null or empty list shows nothing. isFinishing keeps the dialog off an
                    // activity that is closing, because the answer may arrive after the user has
                    // left.
                    if (beauties != null && beauties.size() > 0 && !isFinishing()) {
                        SayHelloDialog dialog = new SayHelloDialog(MainActivity.this);
                        dialog.setBeauties(beauties);
                        dialog.show();
                    }
                }

                // A failed request shows nothing and is not retried. The next onCreate asks again.
                @Override
                public void onFailure(ApiError error) {
                }
            }).execute();
        }
    }
}
