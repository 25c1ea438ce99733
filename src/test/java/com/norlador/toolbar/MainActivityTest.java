/*
 * Robolectric tests for the MainActivity setup hub. They press buttons found by their visible
 * label through StartApp.find, then read the outcome from toasts, dialogs and the recorded
 * activity and service starts and stops. Covered are the variant-specific texts chosen from the
 * cached config, the coin count and overlay-permission status refreshed on resume, the disclosure
 * dialog shown before the system overlay screen, starting and stopping ToolbarOverlayService
 * behind that permission, the default-browser role request, the widget pin request, a config
 * refresh that restarts the service, and the privacy link.
 */
package com.norlador.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit creates a new test instance per test, so every test gets a fresh controller and
     * activity, launched as from the home screen.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    private MainActivity open() { return controller.setup().get(); }

    /**
     * Collects the text of every TextView depth-first in view order, buttons included since they
     * are TextViews.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static void click(MainActivity activity, String label) { StartApp.find(activity.getWindow().getDecorView(), label).performClick(); }

    /**
     * The opening texts come from the default pets config. After a coin and the permission are
     * granted, pause then resume is enough to redraw the count and the status. After a refresh to
     * the classic config, a newly created activity shows the classic texts and drops the widget
     * button.
     */
    @Test public void hubShowsTheVariantCoinsAndPermissionAndRefreshesOnResume() throws Exception {
        MainActivity activity = open();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.contains("Pets Toolbar"));
        assertTrue(shown.contains("Dodaj Pets Widget 3x2 na pulpit"));
        assertTrue(shown.contains("Zebrane monety: 0"));
        assertTrue(shown.contains("Status: zgoda na nakladke jest wylaczona. Najpierw wybierz krok 1."));

        PetPointsStore.addOne(activity); ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.contains("Zebrane monety: 1"));
        assertTrue(shown.contains("Status: zgoda na nakladke jest wlaczona. Kliknij Wlacz toolbar, aby pokazac pasek."));

        try (TestPanel panel = new TestPanel(200, TestPanel.CLASSIC).serve()) { ConfigRepository.refresh(activity); }
        shown = texts(Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView());
        assertTrue(shown.contains("Toolbar klasyczny"));
        assertTrue(shown.contains("Otworz przegladarke Toolbar PPC"));
        assertFalse(shown.contains("Dodaj Pets Widget 3x2 na pulpit"));
    }

    /**
     * The positive button only leads to the system screen once the main looper is idled. The
     * settings intent names the app's own package.
     */
    @Test public void overlayPermissionShowsTheDisclosureThenTheSystemScreen() {
        MainActivity activity = open();
        click(activity, "1. Zezwol na wyswietlanie nad aplikacjami");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zgoda na nakladke", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Pets Toolbar potrzebuje zgody Androida"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        assertEquals("package:com.norlador.toolbar", started.getDataString());
    }

    /**
     * Without the permission nothing is started; a toast and the disclosure dialog appear instead.
     * Once the permission is granted, the same button starts the overlay service.
     */
    @Test public void toolbarOnNeedsThePermission() {
        MainActivity activity = open();
        click(activity, "2. Wlacz toolbar");
        assertEquals("Najpierw wlacz zgode na wyswietlanie nad aplikacjami", ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        click(activity, "2. Wlacz toolbar");
        assertEquals(ToolbarOverlayService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("Toolbar wlaczony", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stopping is requested even though the service was never started in this test.
     */
    @Test public void toolbarOffStopsTheService() {
        MainActivity activity = open();
        click(activity, "3. Wylacz toolbar");
        assertEquals(ToolbarOverlayService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals("Toolbar wylaczony", ShadowToast.getTextOfLatestToast());
    }

    /**
     * There are three paths. With no browser role available, the default-apps settings open. With
     * the role available but not held, a role request starts for result with code 301. With the
     * role held, only a toast appears; clearing earlier starts lets assertNull see that nothing
     * new was launched.
     */
    @Test public void defaultBrowserAsksForTheRoleOnlyWhenNotHeld() {
        MainActivity activity = open();
        click(activity, "Ustaw jako domyslna przegladarke");
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        RoleManager roles = activity.getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_BROWSER);
        click(activity, "Ustaw jako domyslna przegladarke");
        assertEquals(301, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        shadowOf(roles).addHeldRole(RoleManager.ROLE_BROWSER);
        shadowOf(activity).clearNextStartedActivities();
        click(activity, "Ustaw jako domyslna przegladarke");
        assertEquals("Toolbar PPC jest juz domyslna przegladarka", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * When pinning is supported, a toast asks the user to confirm the pin. Otherwise a toast
     * explains how to add the widget by hand.
     */
    @Test public void petWidgetButtonRequestsAPinOrExplains() {
        MainActivity activity = open();
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        click(activity, "Dodaj Pets Widget 3x2 na pulpit");
        assertEquals("Potwierdz dodanie widgetu 3x2 na pulpicie", ShadowToast.getTextOfLatestToast());
        shadowOf(widgets).setRequestPinAppWidgetSupported(false);
        click(activity, "Dodaj Pets Widget 3x2 na pulpit");
        assertEquals("Przytrzymaj puste miejsce na pulpicie, wybierz Widgety, potem Pets Widget 3x2", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The refresh finishes asynchronously, so the test polls for the success toast before stopping
     * the panel. Afterwards the cache holds the classic variant and the overlay service has been
     * stopped and started again.
     */
    @Test public void refreshCachesThePanelConfigAndRestartsTheToolbar() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = open();
        try (TestPanel panel = new TestPanel(200, TestPanel.CLASSIC).serve()) {
            click(activity, "Odswiez konfiguracje z panelu");
            TestPanel.await(() -> "Konfiguracja odswiezona".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("Konfiguracja odswiezona", ShadowToast.getTextOfLatestToast());
        assertFalse(ToolbarVariant.isPets(activity));
        assertNotNull(shadowOf(activity).getNextStoppedService());
        assertEquals(ToolbarOverlayService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test public void privacyPolicyOpensTheUrl() {
        MainActivity activity = open();
        click(activity, "Polityka prywatnosci");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://app.example/privacy-policy.html", started.getDataString());
    }
}
