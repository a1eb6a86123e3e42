package com.zenvidor.hongyan.android.function.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The recharge screen of the billing service; billing is not in these files, nothing is bought.
 */
public class ChargeActivity extends Activity {

    public static void start(Context context, int from) {
        context.startActivity(new Intent(context, ChargeActivity.class).putExtra("from", from)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
