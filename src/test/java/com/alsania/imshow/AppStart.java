/*
 * Starts ImshowServer, points utils.HTTP at its url and builds MainActivity from a launcher
 * intent. If MainActivity started another activity during setup, that activity is built too. It
 * then prints the visible view tree of the screen it ends on and stops the server.
 */
package com.alsania.imshow;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsania.imshow.server.ImshowServer;
import com.alsania.imshow.utils.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not a test (its name is outside surefire's test patterns): starts the server
 * stand-in, points utils.HTTP at it, launches MainActivity as the launcher does and prints the
 * screen that the app lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ImshowServer server = new ImshowServer();
        utils.HTTP = server.url();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Only the first activity started during setup is followed, one hop; anything that screen
        // starts in turn is not built.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("imshow is on " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView(), "  ");
        server.stop();
    }

    /**
     * Skips an invisible view together with its whole subtree. It prints each text view with its
     * text and each other view that has an id with its entry name, indenting two spaces more per
     * level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // View.NO_ID is -1, so a view without an id gets an empty name and is printed only if it
        // is a text view.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView || !name.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
