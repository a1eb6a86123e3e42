/*
 * A singleton over the girl_recommend preferences that collects removed girl uids into one string
 * set.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the uids of the girls that the recommendation list no longer shows.
 */
public class GirlRecommendHelper {

    private static GirlRecommendHelper instance;
    private final SharedPreferences prefs;

    private GirlRecommendHelper(Context context) {
        prefs = context.getSharedPreferences("girl_recommend", Context.MODE_PRIVATE);
    }

    public static synchronized GirlRecommendHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GirlRecommendHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void removeGirls(List<String> uids) {
        // Copies the stored set first, because the set returned by getStringSet must not be
        // modified in place.
        Set<String> removed = new HashSet<>(prefs.getStringSet("removed", new HashSet<String>()));
        // Duplicates collapse: adding ["1"] to {"1","2"} leaves {"1","2"}.
        removed.addAll(uids);
        // apply writes in the background. Later reads in this process already see the new set.
        prefs.edit().putStringSet("removed", removed).apply();
    }
}
