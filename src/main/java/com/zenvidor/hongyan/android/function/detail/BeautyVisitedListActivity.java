package com.zenvidor.hongyan.android.function.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Who visited me; what it lists is not in these files.
 */
public class BeautyVisitedListActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BeautyVisitedListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
