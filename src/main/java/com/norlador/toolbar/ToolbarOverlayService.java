/*
 * Shows one non-focusable overlay window above other apps, built once in onCreate from the cached
 * config. In the pets style it is a tappable animated pet docked at the right edge. In any other
 * style it is a full-width bottom bar of shortcut buttons that can collapse into a small tab. Both
 * layouts end with the coin badge held in coins, and addCoin persists the new total through
 * PetPointsStore and rewrites that badge. Bar taps go through openShortcut to activities started
 * in a new task, and onDestroy undoes onCreate by cancelling the minute timer and removing the
 * window.
 */
package com.norlador.toolbar;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Keeps one overlay window over other apps, built from the cached config: the animated pet in the
 * pets variant, the bottom shortcut bar in the classic one. Both show the coin badge.
 */
public class ToolbarOverlayService extends Service {
    private static final long MINUTE_MS = 60_000L;
    /**
     * Bound to the main looper so the timer's runnable can touch views on the UI thread; onDestroy
     * must cancel through this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    /**
     * Stays null until onCreate assigns it, which is why onDestroy checks before removing the
     * window.
     */
    private View overlay;
    /**
     * Points at the badge from the most recent coinBadge call. Only one layout is built per
     * service instance, so there is exactly one badge and addCoin always writes to the visible
     * one.
     */
    private TextView coins;
    // Classic variant only: every full minute with the screen on earns one coin.
    private final Runnable minuteReward = new Runnable() { @Override public void run() {
        // Minutes with the screen off earn nothing, but the timer keeps running. For example,
        // three minutes on and two off give three coins.
        if (((PowerManager) getSystemService(POWER_SERVICE)).isInteractive()) addCoin();
        // Reposts itself after every run, screen on or off, so it ticks until onDestroy removes
        // it.
        handler.postDelayed(this, MINUTE_MS);
    }};

    /**
     * Binding is not offered; the hub starts and stops this service directly.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The config is read only here. A changed cache shows only after the service is stopped
        // and started again, which is what the hub's refresh does.
        ToolbarConfig config = ConfigRepository.load(this);
        boolean pets = ToolbarVariant.isPets(config);
        // Not focusable, so keys and touches outside the overlay still reach the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            pets ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The pet window wraps its content at the right edge, vertically centred; the bar window
        // spans the screen width at the bottom.
        params.gravity = pets ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        overlay = pets ? petView(config) : classicBar(config);
        // The overlay window type needs the draw-over-apps permission, which the hub checks before
        // it starts this service.
        windowManager.addView(overlay, params);
        // Only the bar earns timed coins. The first coin comes after a full minute, not at start.
        if (!pets) handler.postDelayed(minuteReward, MINUTE_MS);
    }

    @Override public void onDestroy() {
        // Harmless in the pets style, where nothing was posted.
        handler.removeCallbacks(minuteReward);
        if (overlay != null) windowManager.removeView(overlay);
        super.onDestroy();
    }

    /**
     * Stacks a 96dp pet image above the coin badge in a vertical column.
     */
    private View petView(ToolbarConfig config) {
        LinearLayout box = new LinearLayout(this); box.setOrientation(LinearLayout.VERTICAL); box.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView pet = new ImageView(this);
        // Only the exact mascot value "scholar_owl" selects the owl drawable. Any other value,
        // including null, gets the tail-wag drawable.
        pet.setImageResource("scholar_owl".equals(config.mascot) ? R.drawable.scholar_owl : R.drawable.pet_anim_tail_wag);
        // Only an AnimationDrawable is started; a still image is left as it is.
        if (pet.getDrawable() instanceof AnimationDrawable) ((AnimationDrawable) pet.getDrawable()).start();
        pet.setContentDescription("Animowany pupil. Dotknij, aby zdobyc monete.");
        // The home-screen widget shows the same coin count, so it is redrawn too.
        pet.setOnClickListener(v -> { addCoin(); PetWidgetProvider.updateAllWidgets(this); });
        box.addView(pet, new LinearLayout.LayoutParams(dp(96), dp(96)));
        box.addView(coinBadge());
        return box;
    }

    /**
     * The bar and its collapsed tab share the window; exactly one of them is visible.
     */
    private View classicBar(ToolbarConfig config) {
        FrameLayout root = new FrameLayout(this);
        LinearLayout bar = new LinearLayout(this); bar.setOrientation(LinearLayout.HORIZONTAL); bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(6), dp(4), dp(6), dp(4));
        // applyOpacity clamps the percent to 30–100 and replaces the alpha. For example, opacity
        // 50 gives alpha 127 with the RGB kept.
        GradientDrawable background = new GradientDrawable(); background.setColor(BrowserActivity.applyOpacity(config.background, config.opacity));
        background.setCornerRadius(dp(config.radius)); bar.setBackground(background);
        // Each shortcut gets equal width (width 0, weight 1) and a height of 52dp. The loop
        // variable is copied into a local so each click lambda opens its own shortcut, and i == 0
        // marks the first one for shortcutView.
        for (int i = 0; i < config.shortcuts.size(); i++) { Shortcut shortcut = config.shortcuts.get(i);
            bar.addView(BrowserActivity.shortcutView(this, shortcut, i == 0, config, v -> openShortcut(shortcut)), new LinearLayout.LayoutParams(0, dp(52), 1f)); }
        // The child order is the shortcuts, then the badge, then the collapse control.
        bar.addView(coinBadge());
        TextView tab = new TextView(this); tab.setText("TB"); tab.setTextSize(11); tab.setTextColor(0xFFFFFFFF); tab.setGravity(Gravity.CENTER);
        // The tab starts hidden, so the bar is what shows first.
        tab.setContentDescription("Pokaz toolbar"); tab.setVisibility(View.GONE);
        GradientDrawable tabBackground = new GradientDrawable(); tabBackground.setColor(0xFF151922);
        // The radii run top-left, top-right, bottom-right, bottom-left, so only the top corners
        // are rounded.
        tabBackground.setCornerRadii(new float[]{dp(8), dp(8), dp(8), dp(8), 0, 0, 0, 0}); tab.setBackground(tabBackground);
        TextView collapse = new TextView(this); collapse.setText("v"); collapse.setTextSize(20); collapse.setTextColor(config.foreground);
        collapse.setGravity(Gravity.CENTER); collapse.setContentDescription("Zwin toolbar");
        // Each toggle hides one view and shows the other, which keeps exactly one of them visible.
        collapse.setOnClickListener(v -> { bar.setVisibility(View.GONE); tab.setVisibility(View.VISIBLE); });
        tab.setOnClickListener(v -> { tab.setVisibility(View.GONE); bar.setVisibility(View.VISIBLE); });
        bar.addView(collapse, new LinearLayout.LayoutParams(dp(36), dp(52)));
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The tab is 64×22dp, centred at the bottom of the frame and overlapping the bar's space.
        root.addView(tab, new FrameLayout.LayoutParams(dp(64), dp(22), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        return root;
    }

    /**
     * Web shortcuts open BrowserActivity at their URL, browser:home and browser:search open it at
     * home, app:menu opens the setup hub; anything else shows its label.
     */
    private void openShortcut(Shortcut shortcut) {
        Intent intent;
        // The order of checks matters. The two browser actions are caught before the URL test, and
        // a null action skips the URL test and falls through to the label toast because
        // "app:menu".equals(null) is false.
        if ("browser:home".equals(shortcut.action) || "browser:search".equals(shortcut.action)) intent = new Intent(this, BrowserActivity.class);
        else if (shortcut.action != null && BrowserActivity.isWebUrl(Uri.parse(shortcut.action))) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortcut.action), this, BrowserActivity.class);
        else if ("app:menu".equals(shortcut.action)) intent = new Intent(this, MainActivity.class);
        else { Toast.makeText(this, shortcut.label, Toast.LENGTH_SHORT).show(); return; }
        // A service has no task of its own to start activities in.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Reads the stored coin count once when built; after that only addCoin updates the text.
     */
    private TextView coinBadge() {
        coins = new TextView(this); coins.setTextSize(13); coins.setTextColor(0xFF5C3D00); coins.setGravity(Gravity.CENTER_VERTICAL);
        coins.setBackgroundResource(R.drawable.widget_coin_background); coins.setPadding(dp(8), dp(4), dp(8), dp(4));
        // setCompoundDrawables draws the drawable at its own bounds, so a 20dp square is set
        // first. Without it the coin would have empty bounds.
        CoinDrawable coin = new CoinDrawable(); coin.setBounds(0, 0, dp(20), dp(20));
        coins.setCompoundDrawables(coin, null, null, null); coins.setCompoundDrawablePadding(dp(4));
        coins.setText(PetPointsStore.shortLabel(PetPointsStore.get(this)));
        return coins;
    }

    /**
     * addOne returns the new stored total, which shortLabel formats for the badge.
     */
    private void addCoin() { coins.setText(PetPointsStore.shortLabel(PetPointsStore.addOne(this))); }

    /**
     * Converts dp to pixels through BrowserActivity's helper.
     */
    private int dp(int value) { return BrowserActivity.dp(this, value); }
}
