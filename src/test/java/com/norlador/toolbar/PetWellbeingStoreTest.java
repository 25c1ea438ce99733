/*
 * Tests PetWellbeingStore: four needs kept as floats, with a last-update time, in the
 * "pet_wellbeing" preferences. Each read decays them by the elapsed hours and saves the time,
 * actions change them within 0–100, and a weighted overall score is derived. The stored helper
 * writes those preferences directly so a test can place the last save in the past.
 */
package com.norlador.toolbar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PetWellbeingStoreTest {
    private static final long HOUR = 3_600_000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores the four needs as last saved hoursAgo hours ago. */
    static void stored(Context context, double hoursAgo, float happiness, float health, float hydration, float fullness) {
        // commit() writes synchronously, so the next read already sees these values.
        context.getSharedPreferences("pet_wellbeing", Context.MODE_PRIVATE).edit()
            .putLong("updated_at", System.currentTimeMillis() - (long) (hoursAgo * HOUR))
            .putFloat("happiness", happiness).putFloat("health", health)
            .putFloat("hydration", hydration).putFloat("fullness", fullness).commit();
    }

    private static void assertNeeds(PetWellbeingStore.Snapshot s, int happiness, int health, int hydration, int fullness) {
        assertEquals(happiness, s.happiness); assertEquals(health, s.health);
        assertEquals(hydration, s.hydration); assertEquals(fullness, s.fullness);
    }

    @Test public void needsDecayByElapsedHoursFromTheFirstDefaults() {
        PetWellbeingStore.Snapshot first = PetWellbeingStore.get(context);
        assertNeeds(first, 86, 92, 82, 80);
        assertEquals(86, first.overall);
        stored(context, 2, 86f, 92f, 82f, 80f);
        // The hourly decay is 1.2 for happiness, 4.2 for hydration and 3.4 for fullness, then
        // rounded. For example, two hours take 86 to 83.6, shown as 84, and 82 to 73.6, shown as
        // 74.
        assertNeeds(PetWellbeingStore.get(context), 84, 92, 74, 73);
        // The read saved its time, so an immediate second read decays nothing more.
        assertNeeds(PetWellbeingStore.get(context), 84, 92, 74, 73);
    }

    @Test public void healthFallsWhenThirstyOrHungryAndRecoversWhenAllIsWell() {
        // After one hour: hydration 15 and fullness 30, so health loses 15/30*3.2.
        stored(context, 1, 90f, 50f, 19.2f, 33.4f);
        assertEquals(48, PetWellbeingStore.get(context).health);
        // After ten hours happiness 88, hydration 58 and fullness 66 stay at 55 or more: +1.8.
        stored(context, 10, 100f, 50f, 100f, 100f);
        // Health 50 plus 1.8 is 51.8, shown as 52. With hydration starting at 90 it ends at 48,
        // below 55, so health gets no bonus and stays 50.
        assertEquals(52, PetWellbeingStore.get(context).health);
        stored(context, 10, 100f, 50f, 90f, 100f);
        assertEquals(50, PetWellbeingStore.get(context).health);
    }

    @Test public void elapsedTimeIsCappedAtAWeekAndNeverNegative() {
        // A stored value above 100 makes the cap visible: 300 - 168 h * 1.2 = 98.4.
        stored(context, 24 * 30, 300f, 92f, 82f, 80f);
        // 720 hours are cut to 168, so happiness decays by 201.6, not 864.
        assertEquals(98, PetWellbeingStore.get(context).happiness);
        stored(context, -5, 70f, 60f, 50f, 40f);
        // A time in the future counts as zero hours, so nothing decays.
        assertNeeds(PetWellbeingStore.get(context), 70, 60, 50, 40);
    }

    @Test public void actionsChangeTheNeedsWithinZeroToHundred() {
        stored(context, 0, 90f, 95f, 1f, 50f);
        // Play raises happiness and costs hydration and fullness. Happiness 90 is clamped to 100,
        // and hydration 1 is clamped to 0.
        assertNeeds(PetWellbeingStore.play(context), 100, 95, 0, 48);
        assertNeeds(PetWellbeingStore.care(context), 100, 100, 0, 48);
        // Care raises health to 100, drink adds 28 to hydration and feed adds 24 to fullness.
        assertNeeds(PetWellbeingStore.drink(context), 100, 100, 28, 48);
        assertNeeds(PetWellbeingStore.feed(context), 100, 100, 28, 72);
    }

    @Test public void overallWeighsHealthMostAndPenalisesANeedBelow25() {
        // All needs at 25 give exactly 25, but all at 20 give 17, so the penalty applies only
        // strictly below 25. A 75-point rise gives +23 through health but +19 through happiness.
        assertEquals(17, new PetWellbeingStore.Snapshot(20f, 20f, 20f, 20f).overall);
        assertEquals(25, new PetWellbeingStore.Snapshot(25f, 25f, 25f, 25f).overall);
        assertEquals(48, new PetWellbeingStore.Snapshot(25f, 100f, 25f, 25f).overall);
        assertEquals(44, new PetWellbeingStore.Snapshot(100f, 25f, 25f, 25f).overall);
    }
}
