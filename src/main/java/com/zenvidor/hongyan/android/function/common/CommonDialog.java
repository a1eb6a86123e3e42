/*
 * A dialog built from the common_dialog layout. Each setter looks its view up by id and fills it.
 */
package com.zenvidor.hongyan.android.function.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * A message with a negative and a positive button.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        // The content is set in the constructor so the setters can find their views before show.
        setContentView(R.layout.common_dialog);
    }

    public void setMessage(int resId) {
        ((TextView) findViewById(R.id.message)).setText(resId);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        setButton(R.id.negative, resId, listener);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        setButton(R.id.positive, resId, listener);
    }

    /**
     * Sets the listener on the plain Button. A click does not dismiss the dialog unless the
     * listener does so.
     */
    private void setButton(int id, int resId, View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        button.setText(resId);
        button.setOnClickListener(listener);
    }
}
