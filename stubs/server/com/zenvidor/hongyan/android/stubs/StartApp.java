// Stand-in for the host device: starts the app under Robolectric the way a launcher would, with
// the server stand-in running and a signed-in user, then prints what the first screen shows.
package com.zenvidor.hongyan.android.stubs;

import static org.robolectric.Shadows.shadowOf;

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
        for (int i = 0; i < 300 && (strip.getChildCount() == 0 || ticker.length() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder girls = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            girls.append(((TextView) strip.getChildAt(i).findViewById(R.id.nickname)).getText()).append(' ');
        }
        System.out.println("Video girls: " + girls);
        System.out.println("Headline: " + ticker.getText());
    }
}
