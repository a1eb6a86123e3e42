/*
 * Wraps one SharedPreferences file with a single editor created at open time, so the put methods
 * only stage values until apply() or one of the committing setters writes them. apply() prefers
 * Editor.apply, looked up by reflection once at class load, and falls back to commit(). On top of
 * the generic getters and setters it keeps per-user flags keyed by the current account's uid and a
 * reply flag keyed by a given uid. It also keeps a list of phone-to-code login records serialized
 * as a JSON array string under "user_login".
 */
package com.zenvidor.hongyan.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvidor.hongyan.android.function.account.AccountManager;

public class PreferenceStore {

    private SharedPreferences prefs;

    /**
     * Shared by all put methods and the committing setters below; any commit or apply on it also
     * writes whatever other puts are pending.
     */
    private SharedPreferences.Editor editor;

    /**
     * Null when Editor has no apply method, which makes applyOrCommit use commit().
     */
    private static final Method applyMethod = findApplyMethod();

    // Disallow instantiation
    private PreferenceStore() {

    }

    /**
     * Obtains the "desk" shared preferences.
     *
     * @param context the application context
     * @return the shared preferences, or null if they could not be opened
     */
    public static PreferenceStore obtain(Context context) {
        // Opens the file named "desk" through open(), so the result may be null.
        return open(context, "desk", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Obtains the shared preferences.
     *
     * @param context the application context
     * @param name    the name of prefs
     * @param mode    the working mode
     * @return the shared preferences, or null if they could not be opened
     */
    public static PreferenceStore open(Context context, String name, int mode) {
        // A null context or any exception while opening gives null, so callers must check the
        // result.
        try {
            if (context != null) {
                PreferenceStore store = new PreferenceStore();
                store.prefs = context.getSharedPreferences(name, mode);
                store.editor = store.prefs.edit();
                return store;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public void remove(String name) {
        // Uses a fresh editor and commits synchronously; values staged on the shared editor stay
        // pending.
        prefs.edit().remove(name).commit();
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs != null ? prefs.getBoolean(key, defVal) : defVal;
    }

    public int getInt(String key, int defVal) {
        return prefs != null ? prefs.getInt(key, defVal) : defVal;
    }

    public long getLong(String key, long defVal) {
        return prefs != null ? prefs.getLong(key, defVal) : defVal;
    }

    public String getString(String key, String defVal) {
        return prefs != null ? prefs.getString(key, defVal) : defVal;
    }

    public void putBoolean(String key, boolean val) {
        if (editor != null) {
            editor.putBoolean(key, val);
        }
    }

    public void putInt(String key, int val) {
        if (editor != null) {
            editor.putInt(key, val);
        }
    }

    public void putLong(String key, long val) {
        if (editor != null) {
            editor.putLong(key, val);
        }
    }

    public void putString(String key, String val) {
        if (editor != null) {
            editor.putString(key, val);
        }
    }

    public void apply() {
        if (editor != null) {
            applyOrCommit(editor);
        }
    }

    public SharedPreferences.Editor getEditor() {
        // Normally the shared editor, so edits made through it are written by apply() or the
        // committing setters.
        return editor != null ? editor : (prefs != null ? prefs.edit() : null);
    }

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException ex) {
        }
        return null;
    }

    private static void applyOrCommit(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                // If apply throws or cannot be accessed, the trace is printed and commit() runs
                // instead.
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        editor.commit();
    }


    public boolean isNewReplay(String uid) {
        return prefs.getBoolean("is_new_replay" + uid, true);
    }

    public void setNewReplay(String uid, boolean isNewReplay) {
        // commit() here flushes every value staged on the shared editor, not only this flag;
        // isNewReplay defaults to true.
        editor.putBoolean("is_new_replay" + uid, isNewReplay);
        editor.commit();
    }


    /**
     * Each call prepends a one-entry map, so the newest record comes first and the same phone can
     * appear more than once: adding p2 to [{p1:c1}] gives [{p2:c2},{p1:c1}].
     */
    public void addLoginRecord(String phone, String authcode) {
        Map<String, String> map = new HashMap<>();
        map.put(phone, authcode);

        List<Map<String, String>> maps = getLoginRecords();

        maps.add(0, map);

        saveLoginRecords(maps);
    }

    public void saveLoginRecords(List<Map<String, String>> maps) {

        JSONArray arr = new JSONArray();
        for (int i = 0; i < maps.size(); i++) {
            Map<String, String> map = maps.get(i);
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

            JSONObject obj = new JSONObject();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();


                try {
                    obj.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            arr.put(obj);
        }
        // Stored as a JSON array with one object per map, and committed at once together with any
        // other staged values.
        editor.putString("user_login", arr.toString());
        editor.commit();
    }

    public List<Map<String, String>> getLoginRecords() {

        List<Map<String, String>> result = new ArrayList<>();

        // An absent or empty value gives an empty list.
        String userStr = prefs.getString("user_login", "");

        if (!TextUtils.isEmpty(userStr)) {
            try {
                JSONArray array = new JSONArray(userStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    JSONArray names = jsonObject.names();
                    // An empty object has null names(), and an empty map is still added for it.
                    if (names != null) {
                        for (int j = 0; j < names.length(); j++) {
                            String name = names.getString(j);
                            String value = jsonObject.getString(name);
                            map.put(name, value);
                        }
                    }
                    result.add(map);
                }
            } catch (JSONException e) {
                // A parse error stops the loop, so the list holds the records read before it.
                e.printStackTrace();
            }
        }

        return result;
    }

    public void setFirstLogin(boolean isFirstLogin) {
        if (editor != null) {
            // Keys end with the current user's uid, so a user must be loaded; apply() writes in
            // the background.
            editor.putBoolean("first_login" + AccountManager.getInstance().getUser().getUid(), isFirstLogin);
            editor.apply();
        }
    }

    public boolean isFirstLogin() {
        // Defaults to true until setFirstLogin stores a value for this uid.
        return prefs.getBoolean("first_login" + AccountManager.getInstance().getUser().getUid(), true);
    }

    public void setShowVideoChatTips(boolean isShow) {
        if (editor != null) {
            editor.putBoolean("show_video_chat_tips" + AccountManager.getInstance().getUser().getUid(), isShow);
            editor.apply();
        }
    }

    public boolean isShowVideoChatTips() {
        // Defaults to false when no value is stored for this uid.
        return prefs.getBoolean("show_video_chat_tips" + AccountManager.getInstance().getUser().getUid(), false);
    }
}
