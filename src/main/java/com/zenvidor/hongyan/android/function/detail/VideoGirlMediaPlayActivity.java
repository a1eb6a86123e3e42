package com.zenvidor.hongyan.android.function.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The girl's video screen; what it plays is not in these files.
 */
public class VideoGirlMediaPlayActivity extends Activity {

    public static void start(Context context, String uid) {
        context.startActivity(new Intent(context, VideoGirlMediaPlayActivity.class).putExtra("uid", uid)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
