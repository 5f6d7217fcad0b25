package au.com.lorrirex.mbt_consumer_android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.StopDetailsActivity_;
import au.com.lorrirex.mbt_consumer_android.database.FavouriteStopsDataSource;
import au.com.lorrirex.mbt_consumer_android.views.StopIconView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StopDetailsTest extends AppTest {

    private StopDetailsActivity_ openRiverside() throws InterruptedException {
        launch();
        StopDetailsActivity_ stop = start(StopDetailsActivity_.class,
                StopDetailsActivity_.intent(app).waypoint(waypoint("Riverside")).get());
        LinearLayout routes = stop.findViewById(R.id.routesList);
        // Four rows means the route list has loaded; later checks index rows 0 and 2.
        Start.waitFor(() -> routes.getChildCount() == 4);
        return stop;
    }

    @Test
    public void showsTheStopAndItsRoutesWithTimesAndATapDrawsARoute() throws Exception {
        StopDetailsActivity_ stop = openRiverside();
        assertEquals("Riverside", ((TextView) stop.findViewById(R.id.stopName)).getText().toString());
        GoogleMap map = ((MapFragment) stop.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Before any tap, only the stop's own marker is on the map.
        assertEquals(1, map.markers.size());
        assertEquals("Riverside", map.markers.get(0).options.title);

        LinearLayout routes = stop.findViewById(R.id.routesList);
        String[] rows = Start.textOf(routes).split("\n");
        // Row 0 may show either direction of E1, and row 2 is T3 to Stadium.
        assertTrue(rows[0], rows[0].matches("E1 to (University|Central Station)  \\d+ min"));
        assertTrue(rows[2], rows[2].matches("T3 to Stadium  \\d+ min"));

        // Tapping row 2 expands it: three stops are listed inline, one polyline with three points
        // is drawn, and three markers are added, making four.
        routes.getChildAt(2).performClick();
        LinearLayout harbourLine = routes.getChildAt(2).findViewById(R.id.routeStopsList);
        assertEquals(3, harbourLine.getChildCount());
        StopIconView harbour = harbourLine.getChildAt(0).findViewById(R.id.iconView);
        StopIconView riverside = harbourLine.getChildAt(1).findViewById(R.id.iconView);
        // Harbour is the first stop and is drawn hollow; Riverside, the stop on screen, is drawn
        // solid.
        assertEquals("first", harbour.stopLevel);
        assertFalse(harbour.solid);
        assertTrue(riverside.solid);
        assertEquals(1, map.polylines.size());
        assertEquals(3, map.polylines.get(0).options.points.size());
        // The line's middle point is Riverside, at latitude -27.4735.
        assertEquals(-27.4735, map.polylines.get(0).options.points.get(1).latitude, 1e-9);
        assertEquals(4, map.markers.size());

        // A second tap on the same row collapses it, removing the inline stops, the polyline and
        // the added markers so that only the stop's marker remains.
        routes.getChildAt(2).performClick();
        assertEquals(0, harbourLine.getChildCount());
        assertEquals(0, map.polylines.size());
        assertEquals(1, map.markers.size());
    }

    @Test
    public void routesAreStillListedWhenTheApiIsDown() throws Exception {
        launch();
        api.stop();
        api = null;
        StopDetailsActivity_ stop = start(StopDetailsActivity_.class,
                StopDetailsActivity_.intent(app).waypoint(waypoint("Riverside")).get());

        LinearLayout routes = stop.findViewById(R.id.routesList);
        Start.waitFor(() -> routes.getChildCount() == 4);
        // With no API, the rows still appear and show 0 min for E1.
        assertTrue(Start.textOf(routes).startsWith("E1 to University  0 min\n"));
    }

    @Test
    public void theStarAddsThenRemovesTheFavourite() throws Exception {
        StopDetailsActivity_ stop = openRiverside();
        FavouriteStopsDataSource favourites = favourites();

        // Riverside's id is S3. The first click adds it and the second removes it, each with its
        // own toast.
        shadowOf(stop).clickMenuItem(R.id.action_favourite_stop);
        assertTrue(favourites.isFavouriteStop("S3"));
        assertEquals("Stop added to favourites", ShadowToast.getTextOfLatestToast());

        shadowOf(stop).clickMenuItem(R.id.action_favourite_stop);
        assertFalse(favourites.isFavouriteStop("S3"));
        assertEquals("Stop removed from favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStarWaitsForTheFavouriteLookupThenShowsAStoredFavourite() throws Exception {
        launch();
        FavouriteStopsDataSource favourites = favourites();
        favourites.addFavouriteStop("S3");
        List<Runnable> held = new ArrayList<>();
        // Swaps in an executor that only collects tasks, so the favourite lookup the screen starts
        // cannot finish before the star is clicked.
        BackgroundExecutor.setExecutor(held::add);
        StopDetailsActivity_ stop;
        try {
            stop = start(StopDetailsActivity_.class,
                    StopDetailsActivity_.intent(app).waypoint(waypoint("Riverside")).get());
            // The click happens while the lookup is still pending, and it must not remove the
            // stored favourite.
            shadowOf(stop).clickMenuItem(R.id.action_favourite_stop);
            assertTrue(favourites.isFavouriteStop("S3"));
        } finally {
            // Restored in finally so that a failed assertion cannot leave later tests with the
            // collecting executor.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }

        // Running the held tasks on this thread completes the lookup, after which the star must
        // switch to its on icon.
        held.forEach(Runnable::run);
        Toolbar toolbar = stop.findViewById(R.id.stop_toolbar);
        Start.waitFor(() -> starIcon(toolbar) == R.drawable.ic_action_star_on);
        assertEquals(R.drawable.ic_action_star_on, starIcon(toolbar));
    }

    /**
     * Returns 0 while the menu has no star item yet, so waitFor can poll before the menu exists.
     * Otherwise it returns the resource id the icon was created from.
     */
    private static int starIcon(Toolbar toolbar) {
        MenuItem star = toolbar.getMenu().findItem(R.id.action_favourite_stop);
        return star == null ? 0 : shadowOf(star.getIcon()).getCreatedFromResId();
    }

    @Test
    public void aResponseThatArrivesAfterTheScreenIsGoneIsDropped() throws Exception {
        launch();
        api.stop();
        api = null;
        // Binds the endpoint's port, so the screen's request connects here and gets no answer.
        try (ServerSocket slowApi = new ServerSocket(new URL(app.getString(R.string.api_endpoint)).getPort())) {
            // accept waits at most ten seconds for the request and then throws.
            slowApi.setSoTimeout(10000);
            ActivityController<StopDetailsActivity_> controller = Robolectric.buildActivity(StopDetailsActivity_.class,
                    StopDetailsActivity_.intent(app).waypoint(waypoint("Riverside")).get()).setup();
            // The request is in flight; the screen is then destroyed before any reply.
            Socket call = slowApi.accept();
            controller.pause().stop().destroy();
            // Closing the socket makes the pending call fail only after the activity is destroyed.
            call.close();
        }
        // Gives the failing call time to finish, then runs whatever it posted to the main looper.
        // The test passes if nothing throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWalkButtonOpensWalkingDirectionsFromTheCurrentLocation() throws Exception {
        StopDetailsActivity_ stop = openRiverside();
        stop.findViewById(R.id.showMap).performClick();
        // Without a location, the button only shows a toast.
        assertEquals("Current location not available", ShadowToast.getTextOfLatestToast());

        // Registers a fake activity that handles VIEW http links, so the directions intent has
        // somewhere to go.
        ComponentName mapsApp = new ComponentName("maps", "maps.Directions");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mapsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mapsApp, links);
        Start.giveLocation(-27.4700, 153.0255);
        stop.findViewById(R.id.showMap).performClick();

        Intent directions = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the device location, daddr the stop's position, and dirflg=w asks for walking
        // directions.
        assertEquals("http://maps.google.com/maps?saddr=-27.47,153.0255&daddr=-27.4735,153.035&dirflg=w",
                directions.getData().toString());

        // Back from the maps app, the screen still works.
        leaveAndComeBack(stop);
        // After coming back, tapping row 0 must add that route's four stop markers to the stop's
        // own marker, making five.
        LinearLayout routes = stop.findViewById(R.id.routesList);
        routes.getChildAt(0).performClick();
        GoogleMap map = ((MapFragment) stop.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(5, map.markers.size());
        // The favourite star must also still work after returning.
        shadowOf(stop).clickMenuItem(R.id.action_favourite_stop);
        FavouriteStopsDataSource favourites = favourites();
        assertTrue(favourites.isFavouriteStop("S3"));
    }
}
