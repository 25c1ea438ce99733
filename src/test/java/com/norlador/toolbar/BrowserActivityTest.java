/*
 * Robolectric tests drive BrowserActivity through its view tree. They cover links from intents,
 * typed addresses and searches, the back and forward buttons, link interception, the shortcut
 * toolbar drawn from the cached config and then the refreshed one, and the opacity clamp. The
 * helpers find views only by child index, so they encode the layout: root child 0 holds a
 * navigation row above a browser row (web view, then toolbar), and root child 1 is the side
 * handle. Any change to the activity's view order breaks every test.
 */
package com.norlador.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The page loaded when no usable web URL is given.
     */
    private static final String HOME = "https://www.google.com/";
    private ActivityController<BrowserActivity> controller;
    private ViewGroup root;

    /**
     * setup() runs the activity through create, start and resume. root is the activity's own top
     * view inside the content frame, and the controller is kept for newIntent.
     */
    private BrowserActivity open(Intent intent) {
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        return controller.get();
    }

    /**
     * Navigation children by use: 0 is back, 1 is forward, 2 is the address field and 3 is the go
     * button.
     */
    private ViewGroup navigation() { return (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0); }
    private ViewGroup browserRow() { return (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1); }
    private WebView webView() { return (WebView) browserRow().getChildAt(0); }
    private LinearLayout toolbar() { return (LinearLayout) browserRow().getChildAt(1); }
    private View sideHandle() { return root.getChildAt(1); }
    private String loaded() { return shadowOf(webView()).getLastLoadedUrl(); }

    /**
     * Types into the address field and presses go, exactly as a user would.
     */
    private void go(String typed) {
        ((EditText) navigation().getChildAt(2)).setText(typed);
        navigation().getChildAt(3).performClick();
    }

    /**
     * A minimal main-frame GET request with a user gesture and no headers, built for calling
     * shouldOverrideUrlLoading directly.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test public void browsingLoadsLinksAddressesAndSearchesAndHandsOtherSchemesOn() {
        BrowserActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/a")));
        assertEquals("https://news.example/a", loaded());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/b")));
        assertEquals("http://news.example/b", loaded());
        // A non-web scheme loads nothing from the link, so the home page is shown.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://files.example/")));
        assertEquals(HOME, loaded());

        go("  example.org/path ");
        assertEquals("https://example.org/path", loaded());
        go("red car");
        assertEquals("https://www.google.com/search?q=red+car", loaded());
        go("localhost");
        assertEquals("https://www.google.com/search?q=localhost", loaded());
        go("   ");
        assertEquals("https://www.google.com/search?q=localhost", loaded());

        // Back with no history does not call goBack. After two history entries are pushed, it
        // calls goBack once.
        navigation().getChildAt(0).performClick();
        assertEquals(0, shadowOf(webView()).getGoBackInvocations());
        shadowOf(webView()).pushEntryToHistory("https://example.org/path");
        shadowOf(webView()).pushEntryToHistory("https://www.google.com/search?q=localhost");
        navigation().getChildAt(0).performClick();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        navigation().getChildAt(1).performClick();
        assertEquals(1, shadowOf(webView()).getGoForwardInvocations());

        // An upper-case web scheme still stays in the web view (false). mailto is intercepted
        // (true) and handed to another activity in a new task.
        assertEquals(false, shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), request("HTTPS://example.org/")));
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), request("mailto:a@example.org")));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:a@example.org", external.getDataString());
        assertTrue((external.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Each shortcut is one toolbar child, plus one trailing collapse control. The five default
     * shortcuts give 6 children, and the three served ones give 4.
     */
    @Test public void shortcutToolbarDrawsTheConfigThenTheRefreshedOneAndRunsItsActions() throws Exception {
        BrowserActivity activity;
        try (TestPanel panel = new TestPanel(200, TestPanel.CLASSIC)) {
            activity = open(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class));
            assertEquals(6, toolbar().getChildCount());
            assertEquals(HOME, loaded());
            // The panel starts serving only after the first draw, so the defaults are seen first
            // and the served config arrives in a later redraw, which await polls for.
            panel.serve();
            TestPanel.await(() -> toolbar().getChildCount() == 4);
        }
        assertEquals(4, toolbar().getChildCount());
        // Inside a shortcut view, child 0 is the icon text and child 1 the label. The first
        // shortcut's icon colour differs from the second's.
        LinearLayout maps = (LinearLayout) toolbar().getChildAt(0);
        assertEquals("Mapy", ((TextView) maps.getChildAt(1)).getText().toString());
        assertEquals(0xFFFFC83D, ((TextView) maps.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFFF2F4F7, ((TextView) ((LinearLayout) toolbar().getChildAt(1)).getChildAt(0)).getCurrentTextColor());
        // Opacity 50 scales the alpha to 127 and keeps the RGB.
        assertEquals(0x7F1E2A38, ((GradientDrawable) toolbar().getBackground()).getColor().getDefaultColor());

        // A web shortcut loads in the same web view, child 1 opens the hub, and an unknown action
        // toasts its label.
        maps.performClick();
        assertEquals("https://maps.example/", loaded());
        toolbar().getChildAt(1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        toolbar().getChildAt(2).performClick();
        assertEquals("Kupony", ShadowToast.getTextOfLatestToast());

        // Child 3 is the collapse control. It hides the toolbar and shows the side handle, and
        // tapping the handle reverses this.
        toolbar().getChildAt(3).performClick();
        assertEquals(View.GONE, toolbar().getVisibility());
        assertEquals(View.VISIBLE, sideHandle().getVisibility());
        sideHandle().performClick();
        assertEquals(View.VISIBLE, toolbar().getVisibility());
        assertEquals(View.GONE, sideHandle().getVisibility());
    }

    @Test public void defaultShortcutsGoHomeAndFocusTheAddress() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/a")));
        toolbar().getChildAt(1).performClick();
        assertTrue(navigation().getChildAt(2).isFocused());
        toolbar().getChildAt(0).performClick();
        assertEquals(HOME, loaded());
    }

    /**
     * 10% is raised to 30%, so 255 × 0.30 = 76.5 gives alpha 76. 150% is cut to 100%, so alpha
     * becomes 255 even though the input alpha was 0, which shows the input alpha is replaced
     * rather than scaled.
     */
    @Test public void opacityIsClampedTo30To100Percent() {
        assertEquals(76 << 24 | 0xFFFFFF, BrowserActivity.applyOpacity(0xFFFFFFFF, 10));
        assertEquals(0xFF123456, BrowserActivity.applyOpacity(0x00123456, 150));
    }
}
