/*
 * Shows a three-column grid of say-hello candidates; its submit button sends all of their uids in
 * one request. setBeauties works before or after onCreate: the list is either handed to the new
 * adapter or pushed into the existing one. On success the dialog sets a per-user flag and, while
 * the IM client is up, adds each returned greeting to that profile's private conversation and
 * records it in the database. It then drops the profiles from the recommendations, posts a refresh
 * event, closes and shows a toast. A failed request just closes the dialog.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.UserPrefs;
import com.zenvidor.hongyan.android.component.GridSpacingDecoration;
import com.zenvidor.hongyan.android.helper.PreferenceStore;
import com.zenvidor.hongyan.android.db.DbManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.SayHelloBeautyBackBean;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.function.recommend.girl.GirlRecommendHelper;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.RecomdAskAdapterNotifyChangeEvent;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class SayHelloDialog extends BaseDialog implements View.OnClickListener {

    private List<SayHelloBeautyBean> beauties;
    private RecyclerView recyclerView;
    private SayHelloBeautyAdapter adapter;
    private ImageView submitButton;
    private SayHelloBackRequest sayHelloRequest;
    /**
     * 7 dp is converted to pixels once, when the dialog is constructed.
     */
    private int spacing = DensityUtils.dp2px(7.0F);

    public SayHelloDialog(Context context) {
        super(context);
    }

    public void setBeauties(List<SayHelloBeautyBean> beauties) {
        this.beauties = beauties;
        if (adapter != null) {
            adapter.setBeauties(beauties);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sayhello_dialog_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recylerView);
        submitButton = (ImageView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // The decoration's span count of 3 matches the three columns set on the layout manager
        // below.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(3, spacing, false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new SayHelloBeautyAdapter(getContext(), beauties);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            // Without a network the dialog shows a toast and stays open.
            if(!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.show(R.string.network_unavailable);
                return;
            }

            // Only one request runs at a time, so repeated taps while it is in flight do nothing.
            if(sayHelloRequest != null && sayHelloRequest.isRunning()) {
                return;
            }

            // Every held profile is sent, including any past the six the adapter shows.
            List<String> list = new ArrayList<>(beauties.size());
            for(SayHelloBeautyBean bean : beauties) {
                list.add(String.valueOf(bean.getBeauty_uid()));
            }

            sayHelloRequest = new SayHelloBackRequest(list, new BaseRequest.Callback<SayHelloBeautyBackBean>() {
                @Override
                public void onSuccess(SayHelloBeautyBackBean sayHelloBeautyBackBean) {
                    handleBackResult(sayHelloBeautyBackBean.getBeauties());
                }

                @Override
                public void onFailure(ApiError apiError) {
                    dismiss();
                }
            });
            sayHelloRequest.execute();
        }
    }

    private void handleBackResult(List<SayHelloBeautyBackBean.SayHelloBeauty> data) {
        // The flag is written before the reply data is checked, so even an empty reply marks the
        // current user as done.
        PreferenceStore store = PreferenceStore.open(getContext(), "preference_sayhello", Context.MODE_PRIVATE);
        store.putBoolean(UserPrefs.getUserKey(), true);
        store.apply();

        if(data != null && data.size() > 0) {
            // Without an IM instance, the message and database steps are skipped, but the removal
            // from recommendations still runs.
            if (RongIM.getInstance() != null) {
                String userId = AccountManager.getInstance().getUser().getUid();
                TextMessage textMsg;
                for(SayHelloBeautyBackBean.SayHelloBeauty beauty : data) {
                    // The extra string tags the inserted text as a say-hello greeting. The message
                    // goes into the profile's private conversation with the current user as
                    // sender, and that conversation entry is then removed.
                    textMsg = new TextMessage(beauty.getMsg());
                    textMsg.setExtra("sign_say_hello");
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
                            beauty.getBeauty_uid(), userId, textMsg, null);
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,
                            beauty.getBeauty_uid(), null);
                    DbManager.getInstance(getContext().getApplicationContext()).addSayHelloRecord(userId, beauty.getBeauty_uid());
                }
            }

            List<String> uids = new ArrayList<>(data.size());
            // Reply uids are converted to strings so the recommendation helper can drop those
            // profiles.
            for(SayHelloBeautyBackBean.SayHelloBeauty beauty : data) {
                uids.add(String.valueOf(beauty.getBeauty_uid()));
            }
            if(uids.size() > 0) {
                //删除推荐页中已经放招呼的用户
                GirlRecommendHelper.getInstance(getContext()).removeGirls(uids);
            }
        }

        // The event is posted on every successful reply, even an empty one, so listeners can
        // refresh their adapters.
        sfApplication.postEvent(new RecomdAskAdapterNotifyChangeEvent());

        dismiss();
        Toast.makeText(context, R.string.str_say_hello_success, Toast.LENGTH_LONG).show();

    }
}
