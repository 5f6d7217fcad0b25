/*
 * Shows one waypoint's details: its name, a map centred on it, the routes that serve it with live
 * arrival times, and a favourite toggle. After the views are bound, initViews starts a background
 * favourite lookup and a background fetch of incoming services. The network callback builds the
 * route list from local data sources, which are opened in onCreate and closed in onDestroy. While
 * the activity is started, RouteEvents from EventBus draw or clear a route's polyline and stop
 * markers, and these are tracked per route id in two maps. Without the waypoint extra, only the
 * toolbar is set up.
 */
package au.com.lorrirex.mbt_consumer_android.activities;

import android.app.FragmentManager;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.com.lorrirex.mbt_consumer_android.MBTUtils;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication;
import au.com.lorrirex.mbt_consumer_android.database.FavouriteStopsDataSource;
import au.com.lorrirex.mbt_consumer_android.database.RoutesDataSource;
import au.com.lorrirex.mbt_consumer_android.database.WaypointsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.IncomingService;
import au.com.lorrirex.mbt_consumer_android.models.RefreshFavouriteStopsEvent;
import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.models.RouteEvent;
import au.com.lorrirex.mbt_consumer_android.models.Stop;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;
import au.com.lorrirex.mbt_consumer_android.views.DetailedRouteItemView;
import au.com.lorrirex.mbt_consumer_android.views.DetailedRouteItemView_;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_stop_details)
public class StopDetailsActivity extends BaseActivity {

    private static final String TAG = "StopDetailsActivity";

    @ViewById
    TextView stopName;

    @ViewById
    LinearLayout routesList;

    @ViewById
    ImageButton showMap;

    @App TransportAppApplication app;

    @Extra
    Stop stop;

    @Extra
    Waypoint waypoint;

    Context context;

    private FavouriteStopsDataSource favouriteStopsDataSource;
    private RoutesDataSource routesDataSource;
    private WaypointsDataSource waypointsDataSource;

    private ProgressBar progressBar;

    GoogleMap map;

    /**
     * Keyed by route id so that a hide event for a route can find the line its show event drew.
     */
    private HashMap<String, Polyline> mPolylines = new HashMap<String, Polyline>();
    /**
     * Holds the markers for every stop on each shown route, keyed by route id like mPolylines and
     * cleared with it.
     */
    private HashMap<String, List<Marker>> mMarkers = new HashMap<String, List<Marker>>();

    /**
     * Stays null until the background lookup finishes, so "not known yet" is kept apart from
     * false. Written on that thread and read on the UI thread.
     */
    private volatile Boolean isFavouritedStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for toasts and route colour lookups made from listeners
        // and event handlers.
        context = getApplicationContext();

        // All three sources share one database name and version from resources, and the version
        // string must parse as an int or onCreate throws NumberFormatException.
        routesDataSource = new RoutesDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));
        favouriteStopsDataSource = new FavouriteStopsDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));
        waypointsDataSource = new WaypointsDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));

        // Each source must be open before the lookups started from initViews query it.
        routesDataSource.open();
        favouriteStopsDataSource.open();
        waypointsDataSource.open();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register global event listener.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        // Cancels the fetch queued under the id on fetchRouteIncomingServices, interrupting it if
        // it is already running.
        BackgroundExecutor.cancelAll("incoming_services_task", true);
        super.onPause();
    }

    /**
     * The data sources opened in onCreate stay open until here, so the screen still works when
     * the user comes back to it, e.g. from the walking directions.
     */
    @Override
    protected void onDestroy() {
        routesDataSource.close();
        favouriteStopsDataSource.close();
        waypointsDataSource.close();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Unregister global event listener.
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    @AfterViews
    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.stop_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The bar sits inside the toolbar layout and may be absent, which setIndeterminate checks
        // before use.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progressBar);

        // The favourite lookup, map, directions button and route list all need the waypoint extra.
        if (waypoint != null) {
            isFavouritedStop();

            FragmentManager myFragmentManager = getFragmentManager();
            MapFragment myMapFragment = (MapFragment) myFragmentManager.findFragmentById(R.id.map);
            // getMap can return null when the map is not ready, so displayStopMarkerOnMap and both
            // draw methods check map first.
            map = myMapFragment.getMap();

            displayStopMarkerOnMap();

            showMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walking directions need a start point, which comes from the location last
                    // stored on the application.
                    if (app.lastKnownLocation != null) {
                        // The URL asks for walking directions from saddr to daddr, e.g.
                        // saddr=-27.47,153.02&daddr=-27.50,153.03&dirflg=w.
                        googleMapsWalkDirection(Uri.parse("http://maps.google.com/maps?saddr=" + app.lastKnownLocation.getLatitude() + "," + app.lastKnownLocation.getLongitude() + "&daddr=" + waypoint.position.latitude + "," + waypoint.position.longitude + "&dirflg=w"));
                    } else {
                        Toast.makeText(context, getString(R.string.current_location_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            stopName.setText(waypoint.name);
            fetchRouteIncomingServices(waypoint.id);
        }
    }


    @Background
    void isFavouritedStop() {
        // The database is read off the UI thread, and the result is handed over through the
        // volatile field.
        isFavouritedStop = favouriteStopsDataSource.isFavouriteStop(waypoint.id);
        // The menu may have been built before the state was known.
        refreshFavouriteIcon();
    }

    @UiThread
    void refreshFavouriteIcon() {
        supportInvalidateOptionsMenu();
    }

    private void googleMapsWalkDirection(Uri uri) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app can open the URL, the tap does nothing.
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    private void bindRoutesToLayoutList(List<IncomingService> incomingServices) {
        // A response that arrives after onDestroy would query closed data sources; it is dropped.
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Adds one row per route serving this waypoint, appending to routesList without clearing
        // it.
        List<Route> routes = routesDataSource.getAllRoutesByWaypoint(waypoint.id);
        for (Route route : routes) {
            DetailedRouteItemView detailedRouteItemView = DetailedRouteItemView_.build(this);

            // The time stays 0 when the call failed, returned nothing, or no service matches the
            // route.
            Float time_away = 0f;
            if (incomingServices != null && incomingServices.size() > 0) {
                // Later matches overwrite earlier ones, so with services for the same route at 5
                // and 12 the row shows 12.
                for (IncomingService incomingService : incomingServices) {
                    if (incomingService.route_id != null && incomingService.route_id.contentEquals(route.id)) {
                        if (incomingService.time_away != null) {
                            time_away = incomingService.time_away;
                        }
                    }
                }
            }

            // Each row also gets every waypoint on the route and this stop's name.
            detailedRouteItemView.bind(route, time_away, waypointsDataSource.getAllWaypointsByRoute(route.id), waypoint.name);
            routesList.addView(detailedRouteItemView);
        }
    }

    @Background(id = "incoming_services_task")
    void fetchRouteIncomingServices(String waypoint_id) {
        // The call is posted to the UI thread, because this method runs on a background thread.
        setIndeterminate(true);
        // The callback form of the call returns at once, so cancelling the task in onPause only
        // helps before the request is sent.
        app.getService().fetchIncomingServiceForWaypoint(waypoint_id, new Callback<List<IncomingService>>() {
            @Override
            public void success(List<IncomingService> incomingServices, Response response) {
                // An empty list is only logged; the routes are still bound and show a time of 0.
                if (incomingServices != null && incomingServices.size() == 0) {
                    Log.e(TAG, "No incoming services found for " + waypoint.name);
                }
                bindRoutesToLayoutList(incomingServices);
                setIndeterminate(false);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.toString());
                // On failure the routes are still listed, each with a time of 0.
                bindRoutesToLayoutList(null);
                setIndeterminate(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stop_details, menu);

        MenuItem item = menu.findItem(R.id.action_favourite_stop);
        // The favourite state is loaded in the background and may not be known yet.
        if (Boolean.TRUE.equals(isFavouritedStop)) {
            item.setIcon(R.drawable.ic_action_star_on);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this screen does not handle, such as the home button, fall through to the
        // superclass.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_favourite_stop:
                saveFavouriteStop(item);
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Flips the stored favourite, the icon and the local flag together, then posts
     * RefreshFavouriteStopsEvent so other subscribers reload their favourites. A tap before the
     * background lookup has finished does nothing.
     */
    private void saveFavouriteStop(MenuItem item) {
        if (isFavouritedStop == null) {
            return;
        }
        if (!isFavouritedStop) {
            favouriteStopsDataSource.addFavouriteStop(waypoint.id);
            item.setIcon(R.drawable.ic_action_star_on);
            Toast.makeText(this, R.string.favourited_stop, Toast.LENGTH_SHORT).show();
        } else {
            favouriteStopsDataSource.deleteFavouriteStop(waypoint.id);
            item.setIcon(R.drawable.ic_action_star);
            Toast.makeText(this, R.string.removed_favourited_stop, Toast.LENGTH_SHORT).show();
        }
        // The flag is flipped after the database write, so the next tap undoes this one.
        isFavouritedStop = !isFavouritedStop;

        EventBus.getDefault().post(new RefreshFavouriteStopsEvent());
    }

    private void displayStopMarkerOnMap() {
        if (map != null) {
            map.setMyLocationEnabled(true);
            // The zoom level of 15 frames the streets around the stop.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(waypoint.position.latitude, waypoint.position.longitude), 15));
            // This marker is not stored in mMarkers, so hide events never remove it.
            map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                    .position(new LatLng(waypoint.position.latitude, waypoint.position.longitude)).title(waypoint.name));
        }
    }

    @UiThread
    void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * EventBus delivers by the onEvent name while registered between onStart and onStop. A hide
     * event takes off what the show event for the same route id drew, if anything.
     */
    public void onEvent(RouteEvent routeEvent) {
        // A show event draws both the route line and its stop markers.
        if (routeEvent.show) {
            drawRoutePolyline(routeEvent.route);
            drawStopMarkers(routeEvent.route);
        } else {
            // A hide event uses only the route id and removes both the line and the markers.
            clearRoutePolyline(routeEvent.route.id);
        }
    }

    private void clearRoutePolyline(String route_id) {
        if (mPolylines.containsKey(route_id)) {
            // Removing the line from the map and dropping the map entry go together, so the route
            // can be shown again.
            mPolylines.get(route_id).remove();
            mPolylines.remove(route_id);
        }
        if (mMarkers.containsKey(route_id)) {
            List<Marker> markers = mMarkers.get(route_id);
            for(Marker m : markers) {
                m.remove();
            }
            mMarkers.remove(route_id);
        }

    }

    private void drawRoutePolyline(Route route) {
        // Decodes the route's encoded polyline string into a list of coordinates.
        List<LatLng> points = PolyUtil.decode(route.polyline_encoded);

        // Each line is 5 pixels wide and coloured by route code; geodesic makes long segments
        // follow the earth's curve.
        PolylineOptions options = new PolylineOptions().width(5).color(MBTUtils.getRouteColour(context, route.code)).geodesic(true);
        for (int i = 0; i < points.size(); i++) {
            options.add(points.get(i));
        }
        // Without a map, the decoded points are discarded and nothing is tracked.
        if (map != null) {
            mPolylines.put(route.id, map.addPolyline(options));
        }
    }

    private void drawStopMarkers(Route route) {
        List<Waypoint> waypoints = waypointsDataSource.getAllWaypointsByRoute(route.id);
        List<Marker> markers;
        if (map != null) {
            markers = new ArrayList<Marker>();
            // Inside this loop, waypoint names each stop on the route, not the field holding this
            // screen's stop.
            for (Waypoint waypoint : waypoints) {
                markers.add(map.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop))
                                .position(new LatLng(waypoint.position.latitude, waypoint.position.longitude))
                                .title(waypoint.name)
                ));
            }
            mMarkers.put(route.id, markers);
        }
    }

}
