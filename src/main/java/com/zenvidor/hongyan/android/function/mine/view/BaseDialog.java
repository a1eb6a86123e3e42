/*
 * A dialog base class that keeps the context it was built with in a protected field for
 * subclasses.
 */
package com.zenvidor.hongyan.android.function.mine.view;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }
}
