/*
 * Tests how MainActivity starts, the session check that runs on opening a screen, and logout.
 * Without a stored session the app goes to login. With a live one the tabs show, and the id extra
 * picks the selected tab. A dead session is cleared, login opens and the open screens finish. The
 * base class resets the stored preferences and the list of registered screens before each test, so
 * only this test's state counts.
 */
package com.alsania.imshow;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.imshow.activity.AppDescActivity;
import com.alsania.imshow.activity.LogingActivity;
import com.alsania.imshow.fragment.FragmentActivity2;
import com.alsania.imshow.fragment.FragmentActivity3;
import com.alsania.imshow.utils.utils;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (start), 2 (session check) and 18 (logout). */
public class StartTest extends ImshowTestBase {

    @Test
    public void withoutASessionLoginOpens() throws Exception {
        // No session is stored after setUp cleared the preferences cache, so MainActivity opens
        // login.
        start(MainActivity.class);
        awaitStarted(LogingActivity.class);
    }

    @Test
    public void withASessionTheTabsShowAndTheIdExtraPicksOne() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 2));
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        assertEquals(3, bar.getChildCount());
        // Each tab is a ViewGroup whose second child is its label.
        TextView first = (TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1);
        TextView third = (TextView) ((ViewGroup) bar.getChildAt(2)).getChildAt(1);
        assertEquals("拍一拍", first.getText().toString());
        assertEquals(Color.parseColor("#bbbbbb"), first.getCurrentTextColor());
        // The id extra 2 selects the third tab, which is coloured #0080ff while the others stay
        // #bbbbbb.
        assertEquals(Color.parseColor("#0080ff"), third.getCurrentTextColor());
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Only the selected tab's fragment has been added. The others are only created once they
        // are chosen.
        assertEquals(1, fragments.size());
        assertTrue(fragments.get(0) instanceof FragmentActivity3);
        // The live session is kept: the check's answer opens no login.
        Thread.sleep(300);
        // The sleep gives the session check's answer time to arrive. One idle pass then runs its
        // callback on the main looper before checking that no screen started.
        await(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void goingBackToTheCardTabShowsItsListOnce() throws Exception {
        loggedIn();
        saveCard("张三", "甲公司");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 1));
        // One saved card gives one data row, plus the header and footer rows.
        awaitRows(main.findViewById(R.id.mp_listView), 1);
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        bar.getChildAt(2).performClick();
        // Leaving for the third tab and coming back to the card tab must not add its rows a second
        // time.
        bar.getChildAt(1).performClick();
        Thread.sleep(300);
        await(() -> true);
        // Three is the one card plus header and footer, so the list was not appended again on
        // return.
        assertEquals(3, ((ListView) main.findViewById(R.id.mp_listView)).getAdapter().getCount());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only the card tab's fragment may be visible, and every other fragment must be
            // hidden.
            assertEquals(fragment instanceof FragmentActivity2, fragment.isVisible());
        }
    }

    @Test
    public void aDeadSessionLogsOutAndFinishesTheRegisteredScreens() throws Exception {
        // "stale" is a session the server does not know.
        utils.setString(app, "session", "stale");
        AppDescActivity desc = start(AppDescActivity.class);
        awaitStarted(LogingActivity.class);
        assertEquals("", utils.getString(app, "session"));
        // The check also ran on this screen, so the dead session was cleared and the screen
        // finished.
        assertTrue(desc.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 2));
        // Logout needs no server answer, so the session is already cleared and the screen
        // finishing right after the click.
        main.findViewById(R.id.outlogin).performClick();
        assertEquals("", utils.getString(app, "session"));
        assertTrue(main.isFinishing());
        awaitStarted(LogingActivity.class);
    }
}
