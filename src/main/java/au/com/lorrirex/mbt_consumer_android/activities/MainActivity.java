/*
 * On creation the activity opens the routes database, takes the device's last fix into the
 * application, and registers for sticky EventBus events, so that a RefreshRoutesEvent posted
 * before it existed is still delivered. Once the views are bound, it attaches the three tab
 * fragments, opens the preferred tab, and fetches routes only when none are stored. A successful
 * fetch hands the routes to a background thread, which stores them, reloads the route maps tab and
 * posts a RefreshStopsEvent. While resumed, each location fix is saved in the application and
 * posted as a LocationEvent.
 */
package au.com.lorrirex.mbt_consumer_android.activities;

import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.TabHost;

import au.com.lorrirex.mbt_consumer_android.AppPreferences_;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication;
import au.com.lorrirex.mbt_consumer_android.database.RoutesDataSource;
import au.com.lorrirex.mbt_consumer_android.fragments.BaseFragment;
import au.com.lorrirex.mbt_consumer_android.fragments.ErrorDialogFragment;
import au.com.lorrirex.mbt_consumer_android.fragments.FavouritesFragment_;
import au.com.lorrirex.mbt_consumer_android.fragments.NearMeFragment_;
import au.com.lorrirex.mbt_consumer_android.fragments.RouteMapsFragment;
import au.com.lorrirex.mbt_consumer_android.fragments.RouteMapsFragment_;
import au.com.lorrirex.mbt_consumer_android.models.LocationEvent;
import au.com.lorrirex.mbt_consumer_android.models.RefreshRoutesEvent;
import au.com.lorrirex.mbt_consumer_android.models.RefreshStopsEvent;
import au.com.lorrirex.mbt_consumer_android.models.Route;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher: the toolbar, the three tabs in the order of Settings' list, the routes fetched
 * on a first start or after a refresh, and the location fixes that the tabs load from.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements LocationListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Makes the API include each route's stop_waypoints.
     */
    private static final String EXPAND_STOP_WAYPOINTS = "stop_waypoints";

    /**
     * The shared application holds the latest fix and the API service that fetchRoutes calls.
     */
    @App
    TransportAppApplication app;

    @Pref
    AppPreferences_ prefs;

    @ViewById
    Toolbar toolbar;

    @ViewById(android.R.id.tabhost)
    TabHost tabHost;

    /**
     * Opened in onCreate and closed in onDestroy. Between those calls, initViews, onEvent and the
     * background storeRoutes all use it.
     */
    private RoutesDataSource routesDataSource;
    private LocationManager locationManager;
    /**
     * Built once when the activity is constructed. The index order must match the containers and
     * titles in initViews and the preference's index, and storeRoutes casts index 2 to
     * RouteMapsFragment.
     */
    private final BaseFragment[] tabs = { FavouritesFragment_.builder().build(),
            NearMeFragment_.builder().build(), RouteMapsFragment_.builder().build() };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version comes from a string resource, so a value that is not an integer makes
        // parseInt throw here.
        routesDataSource = new RoutesDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));
        routesDataSource.open();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The device's last fix, if it has one, until a new fix arrives.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // A later provider in the list overwrites an earlier one, so the fix kept is the last
            // non-null one in list order, not the newest by time.
            if (last != null) {
                app.lastKnownLocation = last;
            }
        }
        // Sticky registration delivers any RefreshRoutesEvent already posted straight to onEvent.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before the database is closed, so onEvent cannot run against a
        // closed data source.
        EventBus.getDefault().unregister(this);
        routesDataSource.close();
        super.onDestroy();
    }

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);

        int[] containers = { R.id.favouritesTab, R.id.nearMeTab, R.id.routeMapsTab };
        String[] titles = { getString(R.string.my_favourites), getString(R.string.near_me), getString(R.string.route_maps) };
        // All three fragments are added in one transaction, and it is executed at once. This
        // ensures they are attached before imVisible is called below.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        tabHost.setup();
        for (int i = 0; i < tabs.length; i++) {
            transaction.add(containers[i], tabs[i]);
            tabHost.addTab(tabHost.newTabSpec(titles[i]).setIndicator(titles[i]).setContent(containers[i]));
        }
        transaction.commit();
        getFragmentManager().executePendingTransactions();

        // The default of 0 opens My Favourites, the first tab.
        tabHost.setCurrentTab(prefs.defaultHomeScreenIndex().get());
        // The change listener is not set yet, so the tab opened first is told it is visible here.
        tabs[tabHost.getCurrentTab()].imVisible();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                tabs[tabHost.getCurrentTab()].imVisible();
            }
        });

        // Stored routes are reused on later starts, and a new fetch otherwise only comes through
        // RefreshRoutesEvent.
        if (routesDataSource.routesCount() == 0) {
            fetchRoutes();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A minimum time and distance of 0 ask for every fix. The list of enabled providers is
        // read again on each resume, and onPause removes all of these requests.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    protected void onPause() {
        locationManager.removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before the event is posted, so a subscriber that reads
        // app.lastKnownLocation sees the same fix.
        app.lastKnownLocation = location;
        EventBus.getDefault().post(new LocationEvent(location));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Posted sticky by Settings' refresh routes: the stored routes are replaced by the API's.
     */
    public void onEvent(RefreshRoutesEvent event) {
        // The event is removed so that a later sticky registration does not repeat the refresh.
        EventBus.getDefault().removeStickyEvent(event);
        // If the following fetch fails, the database stays empty, and the next initViews fetches
        // again because the count is 0.
        routesDataSource.deleteRoutesAndWaypoints();
        fetchRoutes();
    }

    void fetchRoutes() {
        // The call is asynchronous, and the stop waypoints come back inside each route.
        app.getService().fetchAllRoutes(EXPAND_STOP_WAYPOINTS, new Callback<List<Route>>() {
            @Override
            public void success(List<Route> routes, Response response) {
                storeRoutes(routes);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.toString());
                // showError moves to the UI thread itself, so it works from whichever thread runs
                // this callback.
                ErrorDialogFragment.showError(MainActivity.this, error);
            }
        });
    }

    @Background
    void storeRoutes(List<Route> routes) {
        // The write runs on a background thread and finishes before the route maps tab reloads and
        // other subscribers are told that the stops changed.
        routesDataSource.addListRoutes(routes);
        ((RouteMapsFragment) tabs[2]).loadRoutes();
        EventBus.getDefault().post(new RefreshStopsEvent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true tells the SearchView the submit was handled, so only this
                // ACTION_SEARCH intent with the query extra is started.
                SearchableActivity_.intent(MainActivity.this).action(Intent.ACTION_SEARCH)
                        .extra(SearchManager.QUERY, query).start();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves text changes to the SearchView's default handling.
                return false;
            }
        });
        return true;
    }

    @OptionsItem(R.id.action_settings)
    void settingsSelected() {
        SettingsActivity_.intent(this).start();
    }
}
