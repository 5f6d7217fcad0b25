package au.com.lorrirex.mbt_consumer_android;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.MainActivity_;
import au.com.lorrirex.mbt_consumer_android.database.FavouriteStopsDataSource;
import au.com.lorrirex.mbt_consumer_android.database.WaypointsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;
import au.com.lorrirex.mbt_consumer_android.views.StopIconView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the web API stand-in, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TransportAppApplication app;
    protected ApiServer api;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startApi() throws IOException {
        app = (TransportAppApplication) RuntimeEnvironment.getApplication();
        api = new ApiServer(app.getString(R.string.api_endpoint));
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        if (api != null) {
            api.stop();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Leaves the screen for another app and comes back to it.
     */
    protected void leaveAndComeBack(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().resume();
            }
        }
    }

    /**
     * The launcher, once it has stored and listed the API's routes.
     */
    protected MainActivity_ launch() throws InterruptedException {
        MainActivity_ activity = start(MainActivity_.class, null);
        ListView routes = activity.findViewById(R.id.routesList);
        Start.waitFor(() -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * The launcher toolbar's spinner, which the tabs drive.
     */
    protected static ProgressBar spinner(Activity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).findViewById(R.id.progressBar);
    }

    /**
     * The stored stop of that name.
     */
    protected Waypoint waypoint(String name) {
        WaypointsDataSource waypoints = new WaypointsDataSource(app, app.getString(R.string.app_database),
                Integer.parseInt(app.getString(R.string.database_version)));
        waypoints.open();
        Waypoint waypoint = waypoints.getAllWaypointsBySearchQuery(name).get(0);
        waypoints.close();
        return waypoint;
    }

    /**
     * The stored favourites, opened as the screens open them.
     */
    protected FavouriteStopsDataSource favourites() {
        FavouriteStopsDataSource favourites = new FavouriteStopsDataSource(app, app.getString(R.string.app_database),
                Integer.parseInt(app.getString(R.string.database_version)));
        favourites.open();
        return favourites;
    }

    /**
     * A stop_item_view row's text, and its stop icon's level, or "header" where it shows none.
     */
    protected static String stopRow(View row) {
        StopIconView icon = row.findViewById(R.id.iconView);
        return ((TextView) row.findViewById(R.id.stopName)).getText() + " "
                + (icon.getVisibility() == View.VISIBLE ? icon.stopLevel : "header");
    }

    /**
     * Starts the screen that the app asked for last, as the system would.
     */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }
}
