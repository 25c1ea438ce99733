/*
 * Tests the floating toolbar service end to end under Robolectric. startFromHub() grants overlay
 * permission, presses the hub button and starts ToolbarOverlayService with the exact intent the
 * hub sent. overlays() lists the windows added as application overlays. With no config fetched,
 * the service shows a pet overlay: taps on the dog add coins to PetPointsStore, update the badge
 * and redraw the home-screen widget. After a refresh from TestPanel's classic config, it shows a
 * bottom bar whose shortcuts start activities or show toasts; the bar collapses to a tab and earns
 * one coin a minute, only while the screen is interactive and the service lives.
 */
package com.norlador.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ToolbarOverlayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> overlays() {
        // The shadow keeps every view added through the window manager, and filtering on
        // TYPE_APPLICATION_OVERLAY leaves out windows of any other type.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
            == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    /** Presses "2. Wlacz toolbar" and starts the service with the intent that it sent. */
    private ServiceController<ToolbarOverlayService> startFromHub() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity hub = Robolectric.setupActivity(MainActivity.class);
        MainActivityTest.click(hub, "2. Wlacz toolbar");
        // getNextStartedService takes the intent the hub recorded, so the service gets exactly the
        // component and extras the hub chose.
        Intent sent = shadowOf(hub).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        return Robolectric.buildService(ToolbarOverlayService.class, sent).create().startCommand(0, 1);
    }

    @Test public void petsOverlayShowsTheDogAndEachTapEarnsACoin() {
        // A widget is placed before the service starts so the test can see the provider redraw it;
        // its id is used below to fetch the drawn view.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(PetWidgetProvider.class, R.layout.pets_widget_2x2);
        ServiceController<ToolbarOverlayService> service = startFromHub();
        assertEquals(1, overlays().size());
        LinearLayout box = (LinearLayout) overlays().get(0);
        ImageView dog = (ImageView) box.getChildAt(0);
        // The dog's animation must already be running once the service has started.
        assertTrue(((AnimationDrawable) dog.getDrawable()).isRunning());
        TextView badge = (TextView) box.getChildAt(1);
        assertEquals("0 monet", badge.getText().toString());

        dog.performClick(); dog.performClick();
        // Two taps give two coins: the store and the badge both read 2, and the widget's coin text
        // shows only the number.
        assertEquals(2L, PetPointsStore.get(app));
        assertEquals("2 monet", badge.getText().toString());
        View drawn = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals("2", ((TextView) drawn.findViewById(R.id.widget_coin_count)).getText().toString());

        service.destroy();
        // Destroying the service must also remove its window.
        assertEquals(0, overlays().size());
    }

    @Test public void classicOverlayIsABottomBarWithShortcutsCollapseAndMinuteCoins() throws Exception {
        // The panel is up only for this refresh, so the service below has to work from whatever
        // refresh kept, not from the network.
        try (TestPanel panel = new TestPanel(200, TestPanel.CLASSIC).serve()) { ConfigRepository.refresh(app); }
        ServiceController<ToolbarOverlayService> service = startFromHub();
        ViewGroup root = (ViewGroup) overlays().get(0);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) root.getLayoutParams()).gravity);
        // The root holds the bar at child 0 and the collapsed tab at child 1.
        LinearLayout bar = (LinearLayout) root.getChildAt(0);
        View tab = root.getChildAt(1);
        assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
        // Five children: the three CLASSIC shortcuts in order, the coin text at index 3 and the
        // collapse control at index 4, which is how the clicks below use them.
        assertEquals(5, bar.getChildCount());

        bar.getChildAt(0).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        // The https action opens BrowserActivity with the URL as data, and FLAG_ACTIVITY_NEW_TASK
        // is needed because the start comes from a service rather than an activity.
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://maps.example/", browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        bar.getChildAt(1).performClick();
        // The app:menu action opens the hub.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        bar.getChildAt(2).performClick();
        // The promo:coupons action shows the shortcut's label as a toast.
        assertEquals("Kupony", ShadowToast.getTextOfLatestToast());

        bar.getChildAt(4).performClick();
        // Collapsing and expanding swap visibility between the bar and the tab, so only one of
        // them is shown at a time.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, tab.getVisibility());

        // 61 s of looper time passes the first one-minute tick: one coin is earned, and the bar's
        // coin text follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1L, PetPointsStore.get(app));
        assertEquals("1 monet", ((TextView) bar.getChildAt(3)).getText().toString());
        // With the screen off, a further minute adds no coin.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1L, PetPointsStore.get(app));

        service.destroy();
        assertEquals(0, overlays().size());
        // After destroy, even with the screen back on, five minutes earn nothing, which shows the
        // minute timer ended with the service.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1L, PetPointsStore.get(app));
    }
}
