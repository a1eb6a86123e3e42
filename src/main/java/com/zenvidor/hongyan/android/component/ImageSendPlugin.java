/*
 * Replaces the image plugin's click so that, in a conversation screen, a user of type 0 whose
 * balance is below the other party's message price gets a recharge prompt instead of the picture
 * picker. The dialog's two buttons either just close it or open ChargeActivity, and dismissing the
 * dialog collapses the extension panel. When the check does not apply or the balance suffices, the
 * click asks for storage read permission and, if the call reports it granted, opens
 * PictureSelectorActivity for a plugin result.
 */
package com.zenvidor.hongyan.android.component;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.message.ImConversationActivity;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyVoiceOrVideoInfoBean;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.plugin.image.PictureSelectorActivity;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

public class ImageSendPlugin extends ImagePlugin {


    /**
     * Conversation type and target id captured from the extension at the click that opened the
     * picker.
     */
    Conversation.ConversationType conversationType;
    String targetId;

    @Override
    public void onClick(final Fragment fragment, final RongExtension extension) {
        // The price check runs only for user type 0, only inside ImConversationActivity, and never
        // for target id "1000"; every other case goes straight to the picker.
        if (AccountManager.getInstance().getUserType()== 0 && fragment.getActivity() instanceof ImConversationActivity && !"1000".equals(extension.getTargetId())) {

            final ImConversationActivity activity = (ImConversationActivity) fragment.getActivity();
            final int myYoupiao = activity.getBalance();
            final BeautyVoiceOrVideoInfoBean otherUser = activity.getBeautyVoiceOrVideoInfo();
            // If the other user's info is not loaded yet, no price check is made.
            if (otherUser!=null && myYoupiao < otherUser.getMsg_price()) {

                final CommonDialog dialog = new CommonDialog(fragment.getContext());
                dialog.setMessage(R.string.msg_image_youpiao_tips);
                //点击我知道
                dialog.setNegativeButton(R.string.str_ikown, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!fragment.getActivity().isFinishing() && dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });
                //点击立即充值
                dialog.setPositiveButton(R.string.str_buy_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(!fragment.getActivity().isFinishing()){
                            ChargeActivity.start(activity.getApplicationContext(), 1);
                            dialog.dismiss();
                        }
                    }
                });
                // Fires for both buttons and for any other dismissal, so the panel collapses once
                // the prompt closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        extension.collapseExtension();
                    }
                });
                dialog.show();
                // Returning here keeps the picker from opening while the balance is short.
                return;
            }
        }

        boolean granted = PermissionCheckUtil.requestPermissions(fragment, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        if (granted) {
            this.conversationType = extension.getConversationType();
            this.targetId = extension.getTargetId();
            Intent intent = new Intent(fragment.getActivity(), PictureSelectorActivity.class);
            // Request code 23 with this plugin as receiver routes the picker's result back to the
            // plugin.
            extension.startActivityForPluginResult(intent, 23, this);
        }
    }

}
