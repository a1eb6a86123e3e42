/*
 * Robolectric tests for PreferenceStore. They cover flags that are kept separately for each user
 * set through AccountManager, puts that are buffered until apply, and login records listed newest
 * first. Each check opens or obtains a second store, so it reads what was written rather than what
 * one object holds in memory.
 */
package com.zenvidor.hongyan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.User;
import com.zenvidor.hongyan.android.helper.PreferenceStore;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flagsAreKeptPerSignedInUser() {
        AccountManager.getInstance().setUser(new User("100", "Tom", 0, 5));
        // Obtained while user 100 is set; the flags written through it must be read back by fresh
        // stores.
        PreferenceStore store = PreferenceStore.obtain(context);
        assertTrue(store.isFirstLogin());
        store.setFirstLogin(false);
        store.setShowVideoChatTips(true);
        assertFalse(PreferenceStore.obtain(context).isFirstLogin());
        assertTrue(PreferenceStore.obtain(context).isShowVideoChatTips());

        AccountManager.getInstance().setUser(new User("101", "Ann", 0, 5));
        // Switching to user 101 gives the defaults again: first login true and video-chat tips
        // false.
        assertTrue(PreferenceStore.obtain(context).isFirstLogin());
        assertFalse(PreferenceStore.obtain(context).isShowVideoChatTips());

        assertTrue(store.isNewReplay("201"));
        store.setNewReplay("201", false);
        // The store obtained for user 100 and a fresh one obtained while 101 is set agree on the
        // flag for 201.
        assertFalse(PreferenceStore.obtain(context).isNewReplay("201"));
    }

    @Test
    public void putsAreWrittenOnlyByApply() {
        PreferenceStore store = PreferenceStore.open(context, "p", Context.MODE_PRIVATE);
        store.putString("a", "x");
        store.putInt("b", 2);
        // Before apply, a second store on the same file still returns the default.
        assertEquals("", PreferenceStore.open(context, "p", Context.MODE_PRIVATE).getString("a", ""));
        store.apply();
        PreferenceStore other = PreferenceStore.open(context, "p", Context.MODE_PRIVATE);
        assertEquals("x", other.getString("a", ""));
        assertEquals(2, other.getInt("b", 0));
        // A null context gives a null store rather than an exception.
        assertEquals(null, PreferenceStore.open(null, "p", Context.MODE_PRIVATE));
    }

    @Test
    public void loginRecordsNewestFirstKeepingEarlierOnes() {
        PreferenceStore store = PreferenceStore.obtain(context);
        assertTrue(store.getLoginRecords().isEmpty());
        store.addLoginRecord("138", "1111");
        store.addLoginRecord("139", "2222");
        store.addLoginRecord("138", "3333");
        // Adding 138 again puts a new record in front and does not replace the older one: the
        // order is 138→3333, 139→2222, 138→1111.
        assertEquals(Collections.singletonMap("138", "3333"), store.getLoginRecords().get(0));
        assertEquals(Collections.singletonMap("139", "2222"), store.getLoginRecords().get(1));
        // A fresh store sees all three records, so they are persisted and not only held by this
        // object.
        assertEquals(Collections.singletonMap("138", "1111"), PreferenceStore.obtain(context).getLoginRecords().get(2));
    }
}
