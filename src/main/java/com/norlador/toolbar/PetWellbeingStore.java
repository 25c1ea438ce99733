/*
 * Keeps four pet needs (happiness, health, hydration, fullness) as floats from 0 to 100 in
 * SharedPreferences, together with the time of the last save. Every public call is synchronized on
 * the class and first runs loadAndDecay, which lowers the stored values for the time passed and
 * saves them with a fresh timestamp. Actions then add their fixed deltas and save again. Each call
 * returns a Snapshot with rounded values, an overall score, and a message picked from the weakest
 * need.
 */
package com.norlador.toolbar;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

final class PetWellbeingStore {
    private static final String PREFS = "pet_wellbeing";
    private static final String KEY_UPDATED_AT = "updated_at";
    private static final String KEY_HAPPINESS = "happiness";
    private static final String KEY_HEALTH = "health";
    private static final String KEY_HYDRATION = "hydration";
    private static final String KEY_FULLNESS = "fullness";
    /**
     * One week in milliseconds (604,800,000); longer absences decay no further than one week
     * would.
     */
    private static final long MAX_DECAY_WINDOW_MS = 7L * 24L * 60L * 60L * 1000L;

    private PetWellbeingStore() {}

    /**
     * Immutable, rounded view of one saved state; its inputs are already clamped by save.
     */
    static final class Snapshot {
        final int happiness;
        final int health;
        final int hydration;
        final int fullness;
        final int overall;

        Snapshot(float happiness, float health, float hydration, float fullness) {
            this.happiness = Math.round(happiness);
            this.health = Math.round(health);
            this.hydration = Math.round(hydration);
            this.fullness = Math.round(fullness);
            // The weights sum to 1.0, so four equal needs give that same value; for example 80,
            // 90, 10, 70 (happiness, health, hydration, fullness) gives 20 + 27 + 2.25 + 15.75 =
            // 65.
            float weighted = health * 0.30f + happiness * 0.25f + hydration * 0.225f + fullness * 0.225f;
            int minimum = Math.min(Math.min(this.happiness, this.health),
                    Math.min(this.hydration, this.fullness));
            // A need below 25 pulls the score down by 0.6 per point of shortfall. In the example
            // above the minimum is 10, so 65 - 15 × 0.6 = 56.
            float adjusted = minimum < 25 ? weighted - (25 - minimum) * 0.6f : weighted;
            // Clamped because the penalty can push the score below zero.
            this.overall = Math.max(0, Math.min(100, Math.round(adjusted)));
        }

        String randomMessage(Random rnd, String previous) {
            int minimum = Math.min(Math.min(happiness, health), Math.min(hydration, fullness));
            String[] pool;
            // When every need is at least 75 the cheerful pool is used; otherwise ties for the
            // minimum are resolved in the order hydration, fullness, health, happiness.
            if (minimum >= 75) {
                pool = new String[] {
                    "Milo Cie widziec!", "Dobrze, ze jestes!", "Masz dzis swietna energie!",
                    "Razem kazdy dzien jest fajniejszy!", "Przesylam Ci psi usmiech!"
                };
            } else if (minimum == hydration) {
                // Below 35 the more urgent wording for that need is used.
                pool = hydration < 35
                    ? new String[] {"Chetnie napije sie wody.", "Maly lyk i wracam do zabawy!",
                        "Moja miseczka czeka na wode."}
                    : new String[] {"Napijemy sie razem wody?", "Odrobina wody dobrze mi zrobi.",
                        "Pamietajmy oboje o nawodnieniu!"};
            } else if (minimum == fullness) {
                pool = fullness < 35
                    ? new String[] {"Moj brzuszek prosi o przekaske.", "Cos pysznego doda mi energii!",
                        "Zjadlbym male co nieco."}
                    : new String[] {"Moze mala przekaska?", "Miska wyglada dzis obiecujaco!",
                        "Posilek i wracam do zabawy!"};
            } else if (minimum == health) {
                pool = health < 35
                    ? new String[] {"Chwila odpoczynku dobrze mi zrobi.", "Twoja troska stawia mnie na lapki.",
                        "Pobedziesz chwile obok mnie?"}
                    : new String[] {"Przyda mi sie spokojna chwila.", "Twoja opieka wiele dla mnie znaczy.",
                        "Odpoczniemy razem?"};
            } else {
                pool = happiness < 35
                    ? new String[] {"Pobawimy sie chwilke?", "Twoj dotyk poprawia mi humor.",
                        "Ciesze sie, ze tu jestes."}
                    : new String[] {"Glaskanie poprawi mi humor!", "Masz chwile na wspolna zabawe?",
                        "Z Toba zawsze jest weselej!"};
            }
            String next = pool[rnd.nextInt(pool.length)];
            // Makes up to four extra draws to avoid repeating the previous message, so a repeat is
            // still possible; a null previous never matches.
            for (int i = 0; i < 4 && pool.length > 1 && next.equals(previous); i++) {
                next = pool[rnd.nextInt(pool.length)];
            }
            return next;
        }
    }

    /**
     * Even a read saves, because loadAndDecay stores the decayed values with a new timestamp.
     */
    synchronized static Snapshot get(Context c) {
        return loadAndDecay(c);
    }

    synchronized static Snapshot play(Context c) {
        Snapshot s = loadAndDecay(c);
        // Actions start from the Snapshot's rounded integers, so any fractional part left by decay
        // is dropped on each action. save clamps the results; for example happiness 95 + 14 is
        // stored as 100.
        return save(c, s.happiness + 14f, s.health, s.hydration - 2f, s.fullness - 2f);
    }

    synchronized static Snapshot care(Context c) {
        Snapshot s = loadAndDecay(c);
        return save(c, s.happiness + 3f, s.health + 10f, s.hydration, s.fullness);
    }

    synchronized static Snapshot drink(Context c) {
        Snapshot s = loadAndDecay(c);
        return save(c, s.happiness + 2f, s.health + 1f, s.hydration + 28f, s.fullness);
    }

    synchronized static Snapshot feed(Context c) {
        Snapshot s = loadAndDecay(c);
        return save(c, s.happiness + 3f, s.health + 1f, s.hydration, s.fullness + 24f);
    }

    // Applies the needs decay for the hours since the last save (capped at one week) and stores the result.
    private static Snapshot loadAndDecay(Context c) {
        SharedPreferences p = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long updated = p.getLong(KEY_UPDATED_AT, 0L);
        // With no saved timestamp, the starting state 86, 92, 82, 80 is saved and returned.
        if (updated <= 0L) return save(c, 86f, 92f, 82f, 80f);

        // A clock that moved backwards gives zero elapsed time; the upper bound is one week.
        long elapsed = Math.max(0L, Math.min(MAX_DECAY_WINDOW_MS, now - updated));
        float hours = elapsed / 3_600_000f;
        // Per-hour decay. After 2 hours, 86, 82 and 80 become 83.6, 73.6 and 73.2.
        float happiness = p.getFloat(KEY_HAPPINESS, 86f) - 1.20f * hours;
        float hydration = p.getFloat(KEY_HYDRATION, 82f) - 4.20f * hours;
        float fullness = p.getFloat(KEY_FULLNESS, 80f) - 3.40f * hours;
        float health = p.getFloat(KEY_HEALTH, 92f);
        // Uses the decayed, still unclamped values, so needs below zero raise the drain further.
        // For example, hydration 0 and fullness 15 give 3.2 + 0.5 × 2.4 = 4.4 health lost per hour
        // over the whole elapsed period.
        float careNeed = Math.max(0f, 30f - hydration) / 30f * 3.2f
            + Math.max(0f, 30f - fullness) / 30f * 2.4f;
        health -= careNeed * hours;
        // Health recovers slowly only if all three other needs are still at least 55 after decay;
        // in the 2-hour example, 92 becomes 92.36.
        if (hydration >= 55f && fullness >= 55f && happiness >= 55f) {
            health += hours * 0.18f;
        }
        return save(c, happiness, health, hydration, fullness);
    }

    /**
     * Every path through this class ends here: values are clamped to 0–100, stamped with the
     * current time and written asynchronously with apply.
     */
    private static Snapshot save(Context c, float happiness, float health, float hydration, float fullness) {
        float h = clamp(happiness), he = clamp(health), hy = clamp(hydration), f = clamp(fullness);
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .putFloat(KEY_HAPPINESS, h)
            .putFloat(KEY_HEALTH, he)
            .putFloat(KEY_HYDRATION, hy)
            .putFloat(KEY_FULLNESS, f)
            .apply();
        return new Snapshot(h, he, hy, f);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(100f, v));
    }
}
