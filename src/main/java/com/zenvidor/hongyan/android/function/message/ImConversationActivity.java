package com.zenvidor.hongyan.android.function.message;

import android.support.v4.app.FragmentActivity;

/**
 * The conversation with the target in its intent.
 */
public class ImConversationActivity extends FragmentActivity {
}
