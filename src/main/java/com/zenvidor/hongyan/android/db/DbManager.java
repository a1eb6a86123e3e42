/*
 * A singleton SQLite helper over the application context with one table of greeting records: user
 * id, beauty uid and time in milliseconds. Each addSayHelloRecord call appends one row.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: which beauties each user has greeted.
 */
public class DbManager extends SQLiteOpenHelper {

    private static DbManager instance;

    private DbManager(Context context) {
        // Version 1. onUpgrade is empty, so raising this number alone leaves existing tables as
        // they are.
        super(context, "hongyan.db", null, 1);
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton holds no activity.
            instance = new DbManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint: greeting the same beauty twice stores two rows.
        db.execSQL("CREATE TABLE say_hello (user_id TEXT NOT NULL, beauty_uid TEXT NOT NULL, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSayHelloRecord(String userId, String beautyUid) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("beauty_uid", beautyUid);
        values.put("time", System.currentTimeMillis());
        // The row id that insert returns is not used.
        getWritableDatabase().insert("say_hello", null, values);
    }
}
