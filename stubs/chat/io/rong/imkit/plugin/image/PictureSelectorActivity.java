// Stand-in for the chat SDK (not served): the picture picker screen.
package io.rong.imkit.plugin.image;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PictureSelectorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView t = new TextView(this);
        t.setText("Pictures");
        setContentView(t);
    }
}
