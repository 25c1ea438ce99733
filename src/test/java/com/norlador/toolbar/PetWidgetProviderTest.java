/*
 * Robolectric tests render PetWidgetProvider widgets through ShadowAppWidgetManager and inspect
 * the inflated views. They check the coin count, the awake or sleeping pet, the overall value and
 * four need values with their colours and descriptions, the click handlers, and the speech bubble
 * whose state is kept in the "pets_widget_state" preferences. Taps change shared stores and then
 * redraw every widget, so two instances always show the same numbers.
 */
package com.norlador.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PetWidgetProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private final SharedPreferences bubble = context.getSharedPreferences("pets_widget_state", Context.MODE_PRIVATE);

    private String text(int widget, int id) { return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString(); }
    private int color(int widget, int id) { return ((TextView) widgets.getViewFor(widget).findViewById(id)).getCurrentTextColor(); }
    private boolean asleep(int widget) { return widgets.getViewFor(widget).findViewById(R.id.widget_pet_sleep_flipper).getVisibility() == View.VISIBLE; }

    /**
     * Idling the main looper runs the work the click posted, so the redrawn views are visible
     * afterwards.
     */
    private void tap(int widget, int id) {
        widgets.getViewFor(widget).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fresh widget shows the store's first defaults, and health 92 takes the top colour band.
     */
    @Test public void widgetShowsBubbleCoinsAwakePetAndFiveNeeds() {
        int widget = widgets.createWidget(PetWidgetProvider.class, R.layout.pets_widget_2x2);
        View drawn = widgets.getViewFor(widget);
        assertTrue(text(widget, R.id.widget_speech).length() > 0);
        assertEquals("0", text(widget, R.id.widget_coin_count));
        assertEquals("Zebrane monety: 0", drawn.findViewById(R.id.widget_coin_count).getContentDescription());
        assertEquals(View.VISIBLE, drawn.findViewById(R.id.widget_pet_awake_flipper).getVisibility());
        assertEquals(View.GONE, drawn.findViewById(R.id.widget_pet_sleep_flipper).getVisibility());
        assertEquals("86", text(widget, R.id.widget_overall_value));
        assertEquals("86", text(widget, R.id.widget_happiness_value));
        assertEquals("92", text(widget, R.id.widget_health_value));
        assertEquals("82", text(widget, R.id.widget_hydration_value));
        assertEquals("80", text(widget, R.id.widget_fullness_value));
        assertEquals(Color.rgb(57, 113, 92), color(widget, R.id.widget_health_value));
        assertEquals("Nawodnienie pupila: 82 procent. Dotknij, aby napoic.", drawn.findViewById(R.id.widget_hydration_action).getContentDescription());
        for (int id : new int[] {R.id.widget_pet_button, R.id.widget_happiness_action, R.id.widget_health_action, R.id.widget_hydration_action, R.id.widget_fullness_action})
            assertTrue(drawn.findViewById(id).hasOnClickListeners());
    }

    /**
     * A pet tap adds a coin and raises happiness from 50 to 64. A happiness tap (play) then gives
     * 78 and lowers hydration to 46, care raises health by 10, and drink raises hydration 46 to
     * 74. The need taps earn no coins, so the count stays at 1.
     */
    @Test public void tapsEarnCoinsCareForTheNeedsAndRedrawEveryWidget() {
        PetWellbeingStoreTest.stored(context, 0, 50f, 50f, 50f, 50f);
        int[] ids = widgets.createWidgets(PetWidgetProvider.class, R.layout.pets_widget_2x2, 2);
        tap(ids[0], R.id.widget_pet_button);
        assertEquals(1L, PetPointsStore.get(context));
        assertEquals("1", text(ids[1], R.id.widget_coin_count));
        assertEquals("64", text(ids[1], R.id.widget_happiness_value));
        tap(ids[1], R.id.widget_happiness_action);
        assertEquals("78", text(ids[0], R.id.widget_happiness_value));
        assertEquals("46", text(ids[0], R.id.widget_hydration_value));
        tap(ids[0], R.id.widget_health_action);
        assertEquals("60", text(ids[0], R.id.widget_health_value));
        tap(ids[0], R.id.widget_hydration_action);
        assertEquals("74", text(ids[0], R.id.widget_hydration_value));
        tap(ids[0], R.id.widget_fullness_action);
        assertEquals("70", text(ids[1], R.id.widget_fullness_value));
        assertEquals(1L, PetPointsStore.get(context));
    }

    @Test public void petSleepsBelowOverall45OrHealth40AndNeedsAreColouredInThreeBands() {
        PetWellbeingStoreTest.stored(context, 0, 90f, 39f, 90f, 90f);
        int widget = widgets.createWidget(PetWidgetProvider.class, R.layout.pets_widget_2x2);
        // Health 39 is below 40, so the pet sleeps and health takes the middle colour band; 40
        // wakes it.
        assertTrue(asleep(widget));
        assertEquals(Color.rgb(176, 112, 12), color(widget, R.id.widget_health_value));
        PetWellbeingStoreTest.stored(context, 0, 90f, 40f, 90f, 90f);
        PetWidgetProvider.updateAllWidgets(context);
        assertTrue(!asleep(widget));
        // Overall 42 with health 60.
        PetWellbeingStoreTest.stored(context, 0, 40f, 60f, 30f, 30f);
        PetWidgetProvider.updateAllWidgets(context);
        assertTrue(asleep(widget));
        // Hydration 30 falls in the lowest colour band.
        assertEquals(Color.rgb(196, 52, 58), color(widget, R.id.widget_hydration_value));
    }

    /**
     * The bubble changes only when both conditions hold: more than three taps and more than 25
     * seconds since the last change, or else more than 15 minutes since the last change. Three
     * taps leave the timestamp unchanged and only count to 3.
     */
    @Test public void bubbleChangesAfterThreeTapsAndTwentyFiveSecondsOrAfterFifteenMinutes() {
        int widget = widgets.createWidget(PetWidgetProvider.class, R.layout.pets_widget_2x2);
        long firstChange = bubble.getLong("bubble_updated_at", 0L);
        for (int i = 0; i < 3; i++) tap(widget, R.id.widget_happiness_action);
        assertEquals(firstChange, bubble.getLong("bubble_updated_at", 0L));
        assertEquals(3, bubble.getInt("bubble_interactions", 0));

        long now = System.currentTimeMillis();
        bubble.edit().putLong("bubble_updated_at", now - 26_000L).commit();
        // With the last change 26 seconds ago, the fourth tap changes the bubble, resets the tap
        // count to 0 and stamps the current time.
        tap(widget, R.id.widget_happiness_action);
        assertEquals(0, bubble.getInt("bubble_interactions", -1));
        assertTrue(bubble.getLong("bubble_updated_at", 0L) >= now);

        bubble.edit().putLong("bubble_updated_at", now - 16 * 60_000L).commit();
        // Sixteen minutes without a change are enough for a plain redraw, with no tap, to pick a
        // new message. The stored message is the one shown.
        PetWidgetProvider.updateAllWidgets(context);
        assertNotEquals(now - 16 * 60_000L, bubble.getLong("bubble_updated_at", 0L));
        assertEquals(bubble.getString("bubble_message", ""), text(widget, R.id.widget_speech));
    }
}
