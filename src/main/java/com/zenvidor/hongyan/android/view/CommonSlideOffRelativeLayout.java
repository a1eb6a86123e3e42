package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base layout for a top part that slides off as the list below it scrolls.
 */
public class CommonSlideOffRelativeLayout extends RelativeLayout {

    public CommonSlideOffRelativeLayout(Context context) {
        super(context);
    }

    public CommonSlideOffRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonSlideOffRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
