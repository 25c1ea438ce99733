/*
 * Drives the app under Robolectric as a console program. launch() builds MainActivity from a
 * launcher intent. print() walks the content view depth-first, writing button labels in brackets
 * and other text as it stands, and find() looks up a button by its exact label in the same tree.
 * When the click property is set, start() presses that button, keeps draining the main looper
 * until a toast appears, prints it, and then launches a new activity to show the hub after the
 * click.
 */
package com.norlador.toolbar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here, not a test: opens MainActivity as the launcher does and prints what the
 * screen shows. -Dclick="label" presses that hub button, prints its toast and opens the hub again.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test public void start() throws Exception {
        View button = print(launch());
        String click = System.getProperty("click");
        if (click == null) return;
        // The search starts at the root that print() returned, and the variable is then reused for
        // the button that was found.
        button = find(button, click);
        if (button == null) { System.out.println("No button: " + click); return; }
        button.performClick();
        // The refresh button works on a background thread and reports with a toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        // The wait above gives up after 100 rounds of 100 ms, about 10 s, and then prints whatever
        // the latest toast is.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // A second launch builds a fresh activity, so the printout shows the hub as it stands
        // after the click.
        print(launch());
    }

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its views exist when
        // print() reads them.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static View print(MainActivity activity) {
        System.out.println("== " + activity.getTitle() + " ==");
        // android.R.id.content holds only the app's own layout, which keeps the window decor out
        // of the printout.
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        print(root);
        return root;
    }

    private static void print(View view) {
        // Button is tested first because it extends TextView; the else keeps a button from also
        // being printed as plain text.
        if (view instanceof Button) System.out.println("[" + ((Button) view).getText() + "]");
        else if (view instanceof TextView) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    static View find(View view, String label) {
        // contentEquals compares the label with the button's CharSequence by characters, so styled
        // text still matches, and the first match in depth-first order wins.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }
}
