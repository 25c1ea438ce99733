/*
 * Stores one coin counter in private SharedPreferences: get reads it (0 when absent), addOne
 * increments and saves it, and shortLabel formats a count.
 */
package com.norlador.toolbar;

import android.content.Context;
import android.content.SharedPreferences;

final class PetPointsStore {
    private static final String PREFS = "pets_toolbar_rewards";
    private static final String KEY_POINTS = "points";

    private PetPointsStore() {}

    static long get(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_POINTS, 0L);
    }

    static long addOne(Context c) {
        SharedPreferences p = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long current = p.getLong(KEY_POINTS, 0L);
        // Saturates at Long.MAX_VALUE instead of wrapping to a negative number; apply writes
        // asynchronously but returns the new value at once.
        if (current < Long.MAX_VALUE) current++;
        p.edit().putLong(KEY_POINTS, current).apply();
        return current;
    }

    static String shortLabel(long points) {
        return points + " monet";
    }
}
