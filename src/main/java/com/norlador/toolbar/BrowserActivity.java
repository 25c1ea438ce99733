/*
 * Builds a one-screen browser in code. A navigation row with back, forward, an address field and a
 * go button sits above a WebView, and a vertical shortcut bar sits to its right; the bar can
 * collapse into a handle on the screen edge. onCreate calls render first, because each later step
 * uses the webView, address, toolbar and sideHandle fields that render fills. The bar is drawn at
 * once from the cached config and drawn again on the UI thread when a background fetch returns.
 * Typed text and intent data end in webView.loadUrl, and links with other schemes go to other
 * apps.
 */
package com.norlador.toolbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

public class BrowserActivity extends Activity {
    /**
     * Used when the intent carries no http(s) data, by the browser:home shortcut, and when search
     * encoding throws.
     */
    private static final String HOME_URL = "https://www.google.com/";
    private EditText address;
    private WebView webView;
    private LinearLayout toolbar;
    private TextView sideHandle;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadInitialUrl and refreshToolbar, which dereference the webView and
        // toolbar fields that render assigns.
        render();
        loadInitialUrl(getIntent());
        refreshToolbar();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent; only the page reloads here,
        // and the toolbar is left as it is.
        setIntent(intent);
        loadInitialUrl(intent);
    }

    /**
     * The layout is a FrameLayout holding a column and the side handle. The column holds the 54dp
     * navigation row and a row with the WebView beside the 72dp toolbar. JavaScript and DOM
     * storage are on, file and content access are off, mixed content is blocked and Safe Browsing
     * is enabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void render() {
        FrameLayout root = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this); column.setOrientation(LinearLayout.VERTICAL); column.setBackgroundColor(Color.WHITE);
        column.addView(createNavigation(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(54)));
        webView = new WebView(this); WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); settings.setDomStorageEnabled(true); settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false); settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSafeBrowsingEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load http and https itself; any other scheme,
                // such as a mailto: link, goes to openExternal, and returning true cancels the
                // navigation inside the WebView.
                Uri uri = request.getUrl(); if (isWebUrl(uri)) return false; openExternal(uri); return true;
            }
            // Writes the final URL after redirects back into the field, replacing whatever the
            // user typed.
            @Override public void onPageFinished(WebView view, String url) { address.setText(url); }
        });
        LinearLayout browserRow = new LinearLayout(this); browserRow.setOrientation(LinearLayout.HORIZONTAL);
        // A height of 0 with weight 1 gives this row all the height left under the 54dp navigation
        // row.
        column.addView(browserRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // The WebView takes the width left over after the fixed 72dp toolbar, so it widens when
        // the toolbar is set to GONE.
        browserRow.addView(webView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        toolbar = new LinearLayout(this); toolbar.setOrientation(LinearLayout.VERTICAL); toolbar.setGravity(Gravity.CENTER);
        toolbar.setPadding(dp(6), dp(6), dp(6), dp(6));
        browserRow.addView(toolbar, new LinearLayout.LayoutParams(dp(72), LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        sideHandle = createSideHandle();
        FrameLayout.LayoutParams handleParams = new FrameLayout.LayoutParams(dp(48), dp(58)); handleParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The handle is added after the column so it draws on top of the page, and it stays hidden
        // until the collapse button is pressed.
        root.addView(sideHandle, handleParams); sideHandle.setVisibility(View.GONE); setContentView(root);
    }

    private LinearLayout createNavigation() {
        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(6), dp(5), dp(6), dp(5)); row.setBackgroundColor(0xFFF2F4F7);
        row.addView(navButton("<", new View.OnClickListener() { @Override public void onClick(View v) { if (webView.canGoBack()) webView.goBack(); } }));
        row.addView(navButton(">", new View.OnClickListener() { @Override public void onClick(View v) { if (webView.canGoForward()) webView.goForward(); } }));
        address = new EditText(this); address.setSingleLine(true); address.setTextSize(14); address.setHint("Adres lub wyszukiwanie");
        address.setImeOptions(EditorInfo.IME_ACTION_GO); address.setPadding(dp(12), 0, dp(12), 0);
        GradientDrawable field = new GradientDrawable(); field.setColor(Color.WHITE); field.setCornerRadius(dp(6)); address.setBackground(field);
        address.setOnEditorActionListener(new TextView.OnEditorActionListener() { @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Handles both the soft keyboard's Go action and a hardware Enter key; event is null
            // for soft keyboard actions, hence the null check. Returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { loadAddress(v.getText().toString()); return true; } return false; }
        });
        row.addView(address, new LinearLayout.LayoutParams(0, dp(42), 1f));
        row.addView(navButton("OK", new View.OnClickListener() { @Override public void onClick(View v) { loadAddress(address.getText().toString()); } }));
        return row;
    }

    private TextView navButton(String text, View.OnClickListener click) {
        TextView button = new TextView(this); button.setText(text); button.setTextSize(16); button.setTextColor(0xFF151922); button.setGravity(Gravity.CENTER);
        button.setOnClickListener(click); button.setContentDescription(text); button.setLayoutParams(new LinearLayout.LayoutParams(dp(44), dp(44))); return button;
    }

    private void refreshToolbar() {
        // Draws the cached or default config right away, so the bar is never empty while the
        // network fetch runs.
        renderToolbar(ConfigRepository.load(this));
        new Thread(new Runnable() { @Override public void run() {
            final ToolbarConfig config = ConfigRepository.refresh(BrowserActivity.this);
            // View changes must happen on the UI thread, so the fetched config is handed back
            // through runOnUiThread.
            runOnUiThread(new Runnable() { @Override public void run() { renderToolbar(config); } });
        }}).start();
    }

    private void renderToolbar(ToolbarConfig config) {
        // removeAllViews makes a second call replace the bar built by the first call instead of
        // appending to it.
        toolbar.removeAllViews(); GradientDrawable background = new GradientDrawable();
        background.setColor(applyOpacity(config.background, config.opacity)); toolbar.setBackground(background);
        for (int i = 0; i < config.shortcuts.size(); i++) { final Shortcut shortcut = config.shortcuts.get(i);
            // Only the first shortcut, at i == 0, is drawn in the active colour; the collapse
            // button is always added last.
            toolbar.addView(shortcutView(this, shortcut, i == 0, config, new View.OnClickListener() { @Override public void onClick(View v) { handleShortcut(shortcut); } })); }
        toolbar.addView(collapseButton());
    }

    private TextView collapseButton() {
        TextView button = new TextView(this); button.setText(">"); button.setTextSize(22); button.setTextColor(0xFF151922);
        button.setGravity(Gravity.CENTER); button.setContentDescription("Ukryj toolbar do boku");
        // Hiding the toolbar and showing the handle are paired; the handle's click does the
        // reverse.
        button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { toolbar.setVisibility(View.GONE); sideHandle.setVisibility(View.VISIBLE); } });
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(38))); return button;
    }

    private TextView createSideHandle() {
        TextView handle = new TextView(this); handle.setText("TB\n<"); handle.setTextSize(14); handle.setTextColor(Color.WHITE);
        handle.setGravity(Gravity.CENTER); handle.setContentDescription("Pokaz toolbar"); handle.setElevation(dp(8));
        GradientDrawable background = new GradientDrawable(); background.setColor(0xFF151922);
        // The radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the left corners are rounded and the right side lies flat against the
        // screen edge.
        background.setCornerRadii(new float[]{dp(8), dp(8), 0, 0, 0, 0, dp(8), dp(8)}); handle.setBackground(background);
        handle.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { sideHandle.setVisibility(View.GONE); toolbar.setVisibility(View.VISIBLE); } });
        return handle;
    }

    /**
     * Also builds ToolbarOverlayService's bar, which replaces the layout params and the click.
     */
    static LinearLayout shortcutView(Context context, Shortcut shortcut, boolean active, ToolbarConfig config, View.OnClickListener click) {
        int color = active ? config.active : config.foreground;
        LinearLayout item = new LinearLayout(context); item.setOrientation(LinearLayout.VERTICAL); item.setGravity(Gravity.CENTER);
        item.setPadding(dp(context, 3), dp(context, 2), dp(context, 3), dp(context, 2));
        // Height 0 with weight 1 makes the shortcuts split equally the toolbar height left after
        // the 38dp collapse button.
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView icon = new TextView(context); icon.setText(shortcut.icon); icon.setTextSize(20); icon.setTextColor(color); icon.setGravity(Gravity.CENTER); item.addView(icon);
        TextView label = new TextView(context); label.setText(shortcut.label); label.setTextSize(10); label.setTextColor(color); label.setGravity(Gravity.CENTER); label.setSingleLine(true); item.addView(label);
        item.setOnClickListener(click);
        return item;
    }

    private void handleShortcut(Shortcut shortcut) {
        // Actions are checked in order, and the prefix test is case-sensitive. A null action or an
        // unknown action falls through to a toast showing the label.
        if ("browser:home".equals(shortcut.action)) webView.loadUrl(HOME_URL);
        else if ("browser:search".equals(shortcut.action)) { address.requestFocus(); address.selectAll(); }
        else if (shortcut.action != null && (shortcut.action.startsWith("https://") || shortcut.action.startsWith("http://"))) webView.loadUrl(shortcut.action);
        else if ("app:menu".equals(shortcut.action)) startActivity(new Intent(this, MainActivity.class));
        else Toast.makeText(this, shortcut.label, Toast.LENGTH_SHORT).show();
    }

    private void loadInitialUrl(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        // A null intent, missing data or any non-http(s) scheme all load HOME_URL.
        webView.loadUrl(isWebUrl(data) ? data.toString() : HOME_URL);
    }

    private void loadAddress(String input) {
        String clean = input == null ? "" : input.trim(); if (clean.isEmpty()) return;
        Uri uri = Uri.parse(clean.contains("://") ? clean : "https://" + clean);
        if (uri.getHost() != null && uri.getHost().contains(".")) webView.loadUrl(uri.toString());
        else {
            // URLEncoder encodes with form rules, so "hello world" becomes q=hello+world.
            try { webView.loadUrl("https://www.google.com/search?q=" + URLEncoder.encode(clean, "UTF-8")); }
            catch (Exception ignored) { webView.loadUrl(HOME_URL); }
        }
    }

    static boolean isWebUrl(Uri uri) {
        // The scheme test ignores case, and any null along the way gives false.
        return uri != null && uri.getScheme() != null && ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()));
    }

    private void openExternal(Uri uri) {
        // Any RuntimeException, including the one thrown when no installed app handles the URI, is
        // turned into a short toast.
        try { Intent intent = new Intent(Intent.ACTION_VIEW, uri); intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(intent); }
        catch (RuntimeException e) { Toast.makeText(this, "Nie mozna otworzyc tego adresu", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Back steps through page history first and only leaves the activity when there is none.
     */
    @Override public void onBackPressed() { if (webView != null && webView.canGoBack()) webView.goBack(); else super.onBackPressed(); }
    /**
     * Stops loading and detaches the client before destroy, so no onPageFinished callback writes
     * to the address field afterwards.
     */
    @Override protected void onDestroy() { if (webView != null) { webView.stopLoading(); webView.setWebViewClient(null); webView.destroy(); } super.onDestroy(); }
    private int dp(int value) { return dp(this, value); }
    /**
     * Scales by screen density and truncates; at density 2.75, 54dp is 148.5 and becomes 148
     * pixels.
     */
    static int dp(Context context, int value) { return (int) (value * context.getResources().getDisplayMetrics().density); }

    static int applyOpacity(int color, int opacity) {
        // Opacity is a percentage clamped to 30..100 and scaled to 0..255; 10 becomes 30, and
        // 30*255/100 gives alpha 76, while 100 gives 255.
        int alpha = Math.max(30, Math.min(100, opacity)) * 255 / 100;
        // The mask drops the colour's own alpha byte before the computed one is set in its place.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
