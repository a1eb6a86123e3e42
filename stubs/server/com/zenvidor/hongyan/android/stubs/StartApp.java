// Stand-in for the host device: starts the app under Robolectric the way a launcher would, with
// the server stand-in running and a signed-in user, then prints what the first screen shows.
package com.zenvidor.hongyan.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        // what a sign-in stores
        AccountManager.getInstance().setUser(new User("100", "Tom", 0, 5));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.recylerView_h);
        TextView ticker = (TextView) activity.findViewById(R.id.msg_text);
        // Unlike a real device, which keeps running, this waits at most 300 rounds of 10 ms (about
        // 3 seconds) for the strip, headline and dialog, then prints whatever has appeared by
        // then.
        for (int i = 0; i < 300 && (strip.getChildCount() == 0 || ticker.length() == 0
                || ShadowDialog.getLatestDialog() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Video girls: " + names(strip));
        System.out.println("Headline: " + ticker.getText());
        Dialog sayHello = ShadowDialog.getLatestDialog();
        if (sayHello != null && sayHello.isShowing()) {
            System.out.println("Say hello to: " + names((RecyclerView) sayHello.findViewById(R.id.recylerView)));
        }
    }

    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.nickname)).getText()).append(' ');
        }
        return names.toString();
    }
}
