/*
 * The test launches the main screen with no fix and checks that the empty message appears and the
 * spinner stops. It then gives a fix, opens Riverside's details and marks it as a favourite from
 * the menu. The favourites tab should then list nearby stops and the favourite with its incoming
 * services. A long press and the confirm button delete the favourite, which brings the empty
 * message back.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import au.com.lorrirex.mbt_consumer_android.activities.MainActivity_;
import au.com.lorrirex.mbt_consumer_android.activities.StopDetailsActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTest {

    @Test
    public void listsNearbyStopsThenFavouritesAndALongPressDeletesOne() throws Exception {
        MainActivity_ main = launch();
        View message = main.findViewById(R.id.favouritesMessage);
        ProgressBar spinner = spinner(main);
        // Both conditions are awaited together, because the message and the end of loading can
        // arrive in either order.
        Start.waitFor(() -> message.getVisibility() == View.VISIBLE && !spinner.isIndeterminate());
        assertEquals(View.VISIBLE, message.getVisibility());
        // With no location the nearby load ends at once.
        assertFalse(spinner.isIndeterminate());

        // This spot is 45 m from Central Station, the same pair that MBTUtilsTest checks.
        Start.giveLocation(-27.4700, 153.0255);
        StopDetailsActivity_ stop = start(StopDetailsActivity_.class,
                StopDetailsActivity_.intent(app).waypoint(waypoint("Riverside")).get());
        LinearLayout stopRoutes = stop.findViewById(R.id.routesList);
        // Marking the stop as a favourite waits until its four routes are listed on the details
        // screen.
        Start.waitFor(() -> stopRoutes.getChildCount() == 4);
        shadowOf(stop).clickMenuItem(R.id.action_favourite_stop);

        LinearLayout nearby = main.findViewById(R.id.nearbyStopsList);
        LinearLayout favourites = main.findViewById(R.id.favouriteStopsList);
        // The "..." check waits for the favourite's service rows to stop loading.
        Start.waitFor(() -> favourites.getChildCount() == 1 && nearby.getChildCount() == 3
                && !Start.textOf(favourites).contains("..."));
        assertEquals(View.GONE, message.getVisibility());
        assertTrue(Start.textOf(nearby).startsWith("Central Station  45 m\n"));
        // The single favourite flattens to four lines: the stop with its distance, then three
        // service lines.
        String[] rows = Start.textOf(favourites).split("\n");
        assertEquals("Riverside  1.0 km", rows[0]);
        assertEquals(4, rows.length);
        // Either direction of E1 may come first.
        assertTrue(rows[1], rows[1].matches("E1 to (University|Central Station)  \\d+ min"));

        favourites.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete favourite", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> favourites.getChildCount() == 0);
        assertEquals(View.VISIBLE, message.getVisibility());
    }
}
