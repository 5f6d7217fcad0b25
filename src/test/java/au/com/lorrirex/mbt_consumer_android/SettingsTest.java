/*
 * Tests of SettingsActivity_ and its effect on the main screen. The chosen default home screen
 * must be shown and then used by the next launch. Clearing favourites must ask first and then
 * empty the favourites tab. Refreshing routes must close settings and make the main screen install
 * a new route adapter.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.MainActivity_;
import au.com.lorrirex.mbt_consumer_android.activities.SettingsActivity_;
import au.com.lorrirex.mbt_consumer_android.database.FavouriteStopsDataSource;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void showsVersionAndKeepsTheDefaultHomeScreenForTheNextStart() throws Exception {
        MainActivity_ main = launch();
        // Opens settings through the main menu item, as a user would.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity_ settings = next(SettingsActivity_.class);

        assertEquals("1.0", ((TextView) settings.findViewById(R.id.versionText)).getText().toString());
        TextView homeScreen = settings.findViewById(R.id.defaultHomeScreen);
        assertEquals("My Favourites", homeScreen.getText().toString());

        settings.findViewById(R.id.homeScreenLayout).performClick();
        // The click opens a dialog with three choices; index 2 is Route Maps, and the label must
        // update at once.
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals(3, choices.getCount());
        shadowOf(choices).performItemClick(2);
        assertEquals("Route Maps", homeScreen.getText().toString());

        // A fresh launch reads the stored choice, so the tab shown first must be Route Maps.
        TabHost tabs = launch().findViewById(android.R.id.tabhost);
        assertEquals("Route Maps", tabs.getCurrentTabTag());
    }

    @Test
    public void clearFavouritesAsksThenEmptiesTheFavouritesTab() throws Exception {
        // Stores one favourite before launch, so the tab starts with one row to clear.
        FavouriteStopsDataSource favourites = favourites();
        favourites.addFavouriteStop("S3");
        MainActivity_ main = launch();
        LinearLayout favouriteRows = main.findViewById(R.id.favouriteStopsList);
        Start.waitFor(() -> favouriteRows.getChildCount() == 1);
        // Settings is started while main stays alive, so main's views can be watched for the
        // change.
        SettingsActivity_ settings = start(SettingsActivity_.class, null);

        settings.findViewById(R.id.clearFavourites).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Remove all favourite stops?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ProgressBar spinner = spinner(main);
        // Waiting for both conditions ensures the reload has finished, not just begun, before the
        // checks below.
        Start.waitFor(() -> favouriteRows.getChildCount() == 0 && !spinner.isIndeterminate());
        assertFalse(spinner.isIndeterminate());
        // Both the database and the view must be empty, and the empty-list message must be
        // visible.
        assertTrue(favourites.getAllFavouritedStops().isEmpty());
        assertEquals(0, favouriteRows.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.favouritesMessage).getVisibility());
    }

    @Test
    public void refreshRoutesGoesBackToTheLauncherWhichFetchesTheRoutesAgain() throws Exception {
        MainActivity_ main = launch();
        ListView routes = main.findViewById(R.id.routesList);
        // Keeps the original adapter object, so the wait can detect a replacement by identity.
        Adapter before = routes.getAdapter();
        SettingsActivity_ settings = start(SettingsActivity_.class, null);

        settings.findViewById(R.id.refreshRoutes).performClick();

        // Settings finishes itself as soon as the button is clicked.
        assertTrue(settings.isFinishing());
        Start.waitFor(() -> routes.getAdapter() != before);
        // The replacement adapter again holds the five routes.
        assertEquals(5, routes.getAdapter().getCount());
    }
}
