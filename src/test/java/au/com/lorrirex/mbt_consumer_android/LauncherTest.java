/*
 * The first test launches with routes fetched, checks the tab titles in preference order and the
 * route list, then feeds a fix and waits for Near Me to list ten stops. The second test starts
 * with the server down. It expects the error dialog, then checks that Near Me's load still ends
 * with no stops stored.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import au.com.lorrirex.mbt_consumer_android.activities.MainActivity_;
import au.com.lorrirex.mbt_consumer_android.models.Route;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTest {

    @Test
    public void aFirstStartStoresTheRoutesAndLocationFixesReachTheTabs() throws Exception {
        MainActivity_ main = launch();

        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The preference defaults to 0, so the first tab is open.
        assertEquals("My Favourites", tabs.getCurrentTabTag());
        tabs.setCurrentTab(1);
        assertEquals("Near Me", tabs.getCurrentTabTag());
        tabs.setCurrentTab(2);
        assertEquals("Route Maps", tabs.getCurrentTabTag());
        ListView routes = main.findViewById(R.id.routesList);
        assertEquals(5, routes.getAdapter().getCount());
        // The first listed route's code is 60BET.
        assertEquals("60BET", ((Route) routes.getAdapter().getItem(0)).code);
        assertTrue(waypoint("Riverside").stop);

        Start.giveLocation(-27.4700, 153.0255);
        // giveLocation idles the main looper, so onLocationChanged has already stored the fix.
        assertEquals(153.0255, app.lastKnownLocation.getLongitude(), 1e-9);
        LinearLayout nearMe = main.findViewById(R.id.stopsList);
        Start.waitFor(() -> nearMe.getChildCount() == 10);
        assertEquals(10, nearMe.getChildCount());
    }

    @Test
    public void aFailedFetchOfTheRoutesShowsTheErrorDialog() throws Exception {
        // The server is stopped before launch so the route fetch fails, and clearing api makes
        // stopAll skip it.
        api.stop();
        api = null;
        MainActivity_ main = start(MainActivity_.class, null);

        Start.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        // The dialog shows the exception's message, which here reports the refused connection.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("refused"));

        // With no stops stored, a location fix finds none, and Near Me's load still ends.
        Start.giveLocation(-27.4700, 153.0255);
        // The pause gives background work started by the fix time to run before the tab switch.
        Thread.sleep(500);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Start.waitFor(() -> !spinner(main).isIndeterminate());
        assertFalse(spinner(main).isIndeterminate());
    }
}
