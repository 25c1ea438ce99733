/*
 * Builds the app's single settings screen entirely in code, with its texts and extra widget button
 * chosen by ToolbarVariant.isPets. Buttons open BrowserActivity, ask for the default-browser role,
 * explain and open the overlay-permission settings, and start or stop ToolbarOverlayService.
 * Another button reloads configuration through ConfigRepository on a background thread and then
 * restarts the service. Starting the toolbar is refused until the overlay permission is granted.
 * The coin count and permission status are refreshed on every resume, so they are current after
 * the user returns from a settings screen.
 */
package com.norlador.toolbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    /**
     * Opened in whatever app handles ACTION_VIEW for this URI when the privacy button is tapped.
     */
    private static final String PRIVACY_URL = "https://app.example/privacy-policy.html";
    /**
     * Both status views are created in render; until then they are null, which updateStatus checks
     * for.
     */
    private TextView status;
    private TextView pointsStatus;

    @Override protected void onCreate(Bundle b) { super.onCreate(b); render(); }
    /**
     * Re-reads the overlay permission and coin total each time the screen returns, for example
     * after the system overlay settings page is closed.
     */
    @Override protected void onResume() { super.onResume(); updateStatus(); }

    private void render() {
        // The variant is read once, when onCreate builds the screen; render is not called again
        // while the activity lives.
        boolean pets = ToolbarVariant.isPets(this);
        ScrollView sc = new ScrollView(this);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(36,42,36,42); sc.addView(root);
        TextView title = new TextView(this); title.setText(pets ? "Pets Toolbar" : "Toolbar klasyczny"); title.setTextSize(30); title.setTextColor(0xFF151922); title.setGravity(Gravity.START); root.addView(title);
        TextView desc = new TextView(this); desc.setText(pets
            ? "Animowany piesek jest widoczny nad innymi aplikacjami. W Pets Widget 3x2 pupil sam merda ogonem, mruga i dyszy, a przy slabszym stanie spokojnie odpoczywa. Ikony pokazuja jego szczescie, zdrowie, nawodnienie, najedzenie i stan ogolny."
            : "Klasyczny pasek skrotow jest widoczny na dole ekranu nad innymi aplikacjami. Za kazda aktywna minute dostajesz monete. Pasek mozna zwinac do subtelnej dolnej zakladki."); desc.setTextSize(16); desc.setTextColor(0xFF536071); desc.setPadding(0,18,0,24); root.addView(desc);

        pointsStatus = new TextView(this); pointsStatus.setTextSize(18); pointsStatus.setTextColor(0xFF16835D); pointsStatus.setPadding(0,0,0,18); root.addView(pointsStatus);
        status = new TextView(this); status.setTextSize(15); status.setTextColor(0xFF151922); status.setPadding(0,0,0,18); root.addView(status);
        // Fills the two status lines right away instead of waiting for onResume.
        updateStatus();

        root.addView(button(pets ? "Otworz przegladarke Pets Toolbar" : "Otworz przegladarke Toolbar PPC", v -> startActivity(new Intent(this, BrowserActivity.class))));
        root.addView(button("Ustaw jako domyslna przegladarke", v -> requestDefaultBrowser()));
        root.addView(button("1. Zezwol na wyswietlanie nad aplikacjami", v -> showOverlayDisclosure()));
        root.addView(button("2. Wlacz toolbar", v -> startToolbar()));
        root.addView(button("3. Wylacz toolbar", v -> { stopService(new Intent(this, ToolbarOverlayService.class)); Toast.makeText(this,"Toolbar wylaczony",Toast.LENGTH_SHORT).show(); }));
        // The widget pin button exists only in the pets variant.
        if (pets) root.addView(button("Dodaj Pets Widget 3x2 na pulpit", v -> requestPetWidget()));
        // refresh runs off the main thread; the UI work is posted back with runOnUiThread. The
        // service is stopped and then started through startToolbar, so a new instance is created
        // after the refresh, and only if overlay permission is still granted.
        root.addView(button("Odswiez konfiguracje z panelu", v -> new Thread(() -> { ConfigRepository.refresh(this); runOnUiThread(() -> { stopService(new Intent(this, ToolbarOverlayService.class)); startToolbar(); Toast.makeText(this,"Konfiguracja odswiezona",Toast.LENGTH_SHORT).show(); }); }).start()));
        root.addView(button("Polityka prywatnosci", v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL)))));

        TextView privacy = new TextView(this); privacy.setText(pets
            ? "Kazde krotkie tapniecie w pieska daje +1 monete. Potrzeby zmieniaja sie z czasem i sa zapisywane lokalnie. Dymki sa losowe, zalezne od stanu pupila i nie zmieniaja sie po kazdym dotknieciu."
            : "Klasyczny toolbar dziala poziomo na dole ekranu. Aktywne uzywanie daje +1 monete co minute, a licznik jest zapisywany lokalnie na telefonie."); privacy.setTextSize(14); privacy.setTextColor(0xFF536071); privacy.setPadding(0,24,0,0); root.addView(privacy);
        setContentView(sc);
    }

    /**
     * The positive button opens the overlay permission page for this package; the outcome is not
     * read here, and onResume updates the status line when the user comes back.
     */
    private void showOverlayDisclosure() {
        String target = ToolbarVariant.isPets(this) ? "Pets Toolbar" : "Toolbar klasyczny";
        String subject = ToolbarVariant.isPets(this) ? "animowanego pieska" : "dolny pasek skrotow";
        String msg = target + " potrzebuje zgody Androida na wyswietlanie nad innymi aplikacjami, aby pokazac "
            + subject + ".\n\nAplikacja nie uzywa Accessibility Service, nie czyta tresci ekranu, nie zapisuje historii przegladania i nie przechwytuje wpisywanych danych.\n\nZgode mozesz wylaczyc w ustawieniach Androida w dowolnym momencie.";
        new AlertDialog.Builder(this)
            .setTitle("Zgoda na nakladke")
            .setMessage(msg)
            .setPositiveButton("Przejdz do ustawien", (d,w) ->
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))))
            .setNegativeButton("Anuluj", null)
            .show();
    }
    private void startToolbar() {
        // Without the permission the service is not started; the user gets a toast and the
        // explanation dialog instead.
        if (!Settings.canDrawOverlays(this)) { Toast.makeText(this, "Najpierw wlacz zgode na wyswietlanie nad aplikacjami", Toast.LENGTH_LONG).show(); showOverlayDisclosure(); return; }
        startService(new Intent(this, ToolbarOverlayService.class)); updateStatus(); Toast.makeText(this,"Toolbar wlaczony",Toast.LENGTH_SHORT).show();
    }
    private void requestDefaultBrowser() {
        // RoleManager exists from Android Q. Inside that block, if the role is already held only a
        // toast is shown; otherwise the role request dialog is launched with request code 301.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER)) {
                if (roleManager.isRoleHeld(RoleManager.ROLE_BROWSER)) {
                    Toast.makeText(this, "Toolbar PPC jest juz domyslna przegladarka", Toast.LENGTH_SHORT).show();
                } else {
                    startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER), 301);
                }
                return;
            }
        }
        // Reached below Q, when no RoleManager is returned, or when the browser role is
        // unavailable; the user picks the default app manually.
        startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
    }
    private void requestPetWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        ComponentName provider = new ComponentName(this, PetWidgetProvider.class);
        // Short-circuiting skips requestPinAppWidget when the launcher cannot pin. If it returns
        // false, manual instructions are shown instead.
        if (manager.isRequestPinAppWidgetSupported() && manager.requestPinAppWidget(provider, null, null)) {
            Toast.makeText(this, "Potwierdz dodanie widgetu 3x2 na pulpicie", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Przytrzymaj puste miejsce na pulpicie, wybierz Widgety, potem Pets Widget 3x2", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Each field is null-checked on its own, so this is harmless if called before render.
     */
    private void updateStatus() {
        if (pointsStatus != null) pointsStatus.setText("Zebrane monety: " + PetPointsStore.get(this));
        if (status == null) return;
        status.setText(Settings.canDrawOverlays(this) ? "Status: zgoda na nakladke jest wlaczona. Kliknij Wlacz toolbar, aby pokazac pasek." : "Status: zgoda na nakladke jest wylaczona. Najpierw wybierz krok 1.");
    }
    /**
     * MATCH_PARENT makes every button full width; setAllCaps(false) keeps the labels' own casing.
     */
    private Button button(String text, View.OnClickListener l) { Button b=new Button(this); b.setText(text); b.setAllCaps(false); b.setOnClickListener(l); b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); return b; }
}
