/*
 * Drives a home-screen app widget that shows a pet's wellbeing values, a coin count and a speech
 * bubble, and turns taps into care actions. Each tap arrives as a broadcast in onReceive, which
 * updates PetPointsStore or PetWellbeingStore, bumps an interaction counter in the
 * pets_widget_state preferences and redraws every widget instance. Drawing goes through
 * updateWidget, which reads the stores, picks the bubble text via selectBubbleMessage and rebinds
 * all click intents on each redraw. The bubble text, its timestamp and the interaction counter are
 * kept together in those preferences, and selectBubbleMessage reads and resets them as a set.
 */
package com.norlador.toolbar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Random;

public class PetWidgetProvider extends AppWidgetProvider {
    /**
     * Lower bound of 25 seconds between tap-driven bubble changes; it applies only once three or
     * more interactions have piled up.
     */
    private static final long MESSAGE_MIN_INTERVAL_MS = 25L * 1000L;
    /**
     * Bubble text older than 15 minutes is replaced on the next redraw whether or not anyone
     * tapped.
     */
    private static final long MESSAGE_MAX_AGE_MS = 15L * 60L * 1000L;

    private static final String PREFS = "pets_widget_state";
    private static final String KEY_MESSAGE = "bubble_message";
    private static final String KEY_MESSAGE_UPDATED_AT = "bubble_updated_at";
    /**
     * Counts handled taps since the last bubble change; reset to 0 whenever a new message is
     * stored.
     */
    private static final String KEY_MESSAGE_INTERACTIONS = "bubble_interactions";
    /**
     * Custom broadcast actions; each is bound to a view in updateWidget and matched in onReceive,
     * so the two places must stay in step.
     */
    private static final String ACTION_PET_TAP = "com.norlador.toolbar.action.WIDGET_PET_TAP";
    private static final String ACTION_PLAY = "com.norlador.toolbar.action.WIDGET_PLAY";
    private static final String ACTION_CARE = "com.norlador.toolbar.action.WIDGET_CARE";
    private static final String ACTION_DRINK = "com.norlador.toolbar.action.WIDGET_DRINK";
    private static final String ACTION_FEED = "com.norlador.toolbar.action.WIDGET_FEED";

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int id : appWidgetIds) updateWidget(context, manager, id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the system widget broadcasts, such as updates, to
        // onUpdate; only the custom actions go on to the checks below.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        // Any other action returns here, so system broadcasts never touch the counter or cause a
        // second redraw.
        if (!ACTION_PET_TAP.equals(action)
                && !ACTION_PLAY.equals(action)
                && !ACTION_CARE.equals(action)
                && !ACTION_DRINK.equals(action)
                && !ACTION_FEED.equals(action)) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (ACTION_PET_TAP.equals(action)) {
            // A pet tap both earns one coin and counts as play.
            PetPointsStore.addOne(context);
            PetWellbeingStore.play(context);
        } else if (ACTION_PLAY.equals(action)) PetWellbeingStore.play(context);
        else if (ACTION_CARE.equals(action)) PetWellbeingStore.care(context);
        else if (ACTION_DRINK.equals(action)) PetWellbeingStore.drink(context);
        else if (ACTION_FEED.equals(action)) PetWellbeingStore.feed(context);
        // Every handled action, pet tap included, adds one interaction; three of them let the
        // bubble change on the next redraw once 25 seconds have passed since the last change.
        prefs.edit().putInt(KEY_MESSAGE_INTERACTIONS, prefs.getInt(KEY_MESSAGE_INTERACTIONS, 0) + 1).apply();
        // All instances are redrawn, not only the tapped one, because they all read the same
        // stores.
        updateAllWidgets(context);
    }

    /**
     * Package-visible so other code can refresh every placed instance of this provider after
     * changing pet state.
     */
    static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, PetWidgetProvider.class));
        for (int id : ids) updateWidget(context, manager, id);
    }

    private static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        PetWellbeingStore.Snapshot status = PetWellbeingStore.get(context);
        final String bubble = selectBubbleMessage(prefs, status);
        // Either low value is enough for sleep: overall 50 with health 30 gives asleep, which
        // shows the sleep flipper and hides the awake one.
        final boolean asleep = status.overall < 45 || status.health < 40;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.pets_widget_2x2);
        views.setTextViewText(R.id.widget_speech, bubble);
        views.setTextViewText(R.id.widget_coin_count, String.valueOf(PetPointsStore.get(context)));
        views.setViewVisibility(R.id.widget_pet_awake_flipper, asleep ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.widget_pet_sleep_flipper, asleep ? View.VISIBLE : View.GONE);
        setStatus(views, R.id.widget_overall_value, status.overall);
        setStatus(views, R.id.widget_happiness_value, status.happiness);
        setStatus(views, R.id.widget_health_value, status.health);
        setStatus(views, R.id.widget_hydration_value, status.hydration);
        setStatus(views, R.id.widget_fullness_value, status.fullness);
        views.setContentDescription(R.id.widget_pet_button, asleep
                ? "Piesek odpoczywa i delikatnie oddycha. Dotknij, aby zdobyc monete."
                : "Animowany piesek merda ogonem, mruga i dyszy. Dotknij, aby zdobyc monete.");
        views.setContentDescription(R.id.widget_coin_count, "Zebrane monety: " + PetPointsStore.get(context));
        views.setContentDescription(R.id.widget_overall_status, "Stan ogolny pupila: " + status.overall + " procent");
        views.setContentDescription(R.id.widget_happiness_action, "Szczescie pupila: " + status.happiness + " procent. Dotknij, aby sie pobawic.");
        views.setContentDescription(R.id.widget_health_action, "Zdrowie pupila: " + status.health + " procent. Dotknij, aby zadbac o pupila.");
        views.setContentDescription(R.id.widget_hydration_action, "Nawodnienie pupila: " + status.hydration + " procent. Dotknij, aby napoic.");
        views.setContentDescription(R.id.widget_fullness_action, "Najedzenie pupila: " + status.fullness + " procent. Dotknij, aby nakarmic.");
        // Click intents are rebuilt on every update so each redraw carries all five actions for
        // this widget id.
        views.setOnClickPendingIntent(R.id.widget_pet_button, actionIntent(context, widgetId, 0, ACTION_PET_TAP));
        views.setOnClickPendingIntent(R.id.widget_happiness_action, actionIntent(context, widgetId, 1, ACTION_PLAY));
        views.setOnClickPendingIntent(R.id.widget_health_action, actionIntent(context, widgetId, 2, ACTION_CARE));
        views.setOnClickPendingIntent(R.id.widget_hydration_action, actionIntent(context, widgetId, 3, ACTION_DRINK));
        views.setOnClickPendingIntent(R.id.widget_fullness_action, actionIntent(context, widgetId, 4, ACTION_FEED));
        manager.updateAppWidget(widgetId, views);
    }

    private static PendingIntent actionIntent(Context context, int widgetId, int requestOffset, String action) {
        Intent intent = new Intent(context, PetWidgetProvider.class)
                .setAction(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The request code keeps each widget-action pair distinct, e.g. widget 7 yields 70 to 74
        // for offsets 0 to 4; FLAG_UPDATE_CURRENT reuses a matching PendingIntent but refreshes
        // its extras.
        return PendingIntent.getBroadcast(context, widgetId * 10 + requestOffset, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setStatus(RemoteViews views, int id, int value) {
        views.setTextViewText(id, String.valueOf(value));
        views.setTextColor(id, statusColor(value));
    }

    /**
     * Three bands: below 35, 35 to 64, and 65 or more; e.g. 34, 64 and 65 each land in a different
     * band.
     */
    private static int statusColor(int value) {
        if (value < 35) return Color.rgb(196, 52, 58);
        if (value < 65) return Color.rgb(176, 112, 12);
        return Color.rgb(57, 113, 92);
    }

    private static String selectBubbleMessage(SharedPreferences prefs, PetWellbeingStore.Snapshot status) {
        final long now = System.currentTimeMillis();
        final String current = prefs.getString(KEY_MESSAGE, "");
        final long updatedAt = prefs.getLong(KEY_MESSAGE_UPDATED_AT, 0L);
        final int interactions = prefs.getInt(KEY_MESSAGE_INTERACTIONS, 0);
        // After several taps the bubble may change, but not more often than the minimum interval
        final boolean interactionReady = interactions >= 3 && now - updatedAt >= MESSAGE_MIN_INTERVAL_MS;
        // The stored timestamp defaults to 0, so on a first run the message is both empty and far
        // older than the maximum age, and a new one is always picked.
        final boolean shouldChange = current == null || current.length() == 0
                || now - updatedAt >= MESSAGE_MAX_AGE_MS
                || interactionReady;
        // Example: three taps 10 seconds after the last change keep the current text, while a
        // redraw at 30 seconds replaces it.
        if (!shouldChange) return current;
        // Seeding with the current time plus the overall score makes successive picks vary.
        final String next = status.randomMessage(new Random(now + status.overall), current);
        // Text, timestamp and counter reset go into one edit, so a later read sees all three
        // together.
        prefs.edit().putString(KEY_MESSAGE, next).putLong(KEY_MESSAGE_UPDATED_AT, now).putInt(KEY_MESSAGE_INTERACTIONS, 0).apply();
        return next;
    }
}
