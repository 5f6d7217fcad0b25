/*
 * Lists the stops nearest a location, pins them on a Google Map and shows that location's street
 * address. A LocationEvent reloads from the event's location; a RefreshStopsEvent reloads from
 * app.lastKnownLocation. When a last known location exists, initViews sets up the map, loads data
 * and centres the camera. It also makes map location changes over the threshold update the shared
 * location and post a LocationEvent, which comes back through onEvent. The static isLoading and
 * isVisible flags decide when the toolbar spinner runs.
 */
package au.com.lorrirex.mbt_consumer_android.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.MBTUtils;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication;
import au.com.lorrirex.mbt_consumer_android.activities.StopDetailsActivity_;
import au.com.lorrirex.mbt_consumer_android.database.RoutesDataSource;
import au.com.lorrirex.mbt_consumer_android.database.WaypointsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.LocationEvent;
import au.com.lorrirex.mbt_consumer_android.models.RefreshStopsEvent;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;
import au.com.lorrirex.mbt_consumer_android.views.NearbyStopItemView;
import au.com.lorrirex.mbt_consumer_android.views.NearbyStopItemView_;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.near_me_fragment)
public class NearMeFragment extends BaseFragment {

    /**
     * In metres, compared with Location.distanceTo. Smaller moves of the map's location are
     * ignored.
     */
    private static final int MINIMUM_DISTANCE_DIFFERENCE = 100;
    /**
     * Static, so every instance shares it. It is true from the start of loadData until the stops
     * are shown or loadData finds nothing to list.
     */
    private static boolean isLoading = false;
    /**
     * Set by imVisible and never cleared here; setIndeterminate ignores calls until then.
     */
    private static boolean isVisible = false;

    @ViewById
    ScrollView stopsScrollView;

    @ViewById
    LinearLayout stopsList;

    @ViewById
    TextView currentLocation;

    private WaypointsDataSource waypointsDataSource;
    private RoutesDataSource routesDataSource;

    @App
    TransportAppApplication app;

    /**
     * Null when the map fragment is missing or gives no map, and every use checks for that.
     */
    GoogleMap map;

    private static final String TAG = "NearMeFragment";

    ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waypointsDataSource = new WaypointsDataSource(getActivity(), getString(R.string.app_database), Integer.parseInt(getString(R.string.database_version)));
        routesDataSource = new RoutesDataSource(getActivity(), getString(R.string.app_database), Integer.parseInt(getString(R.string.database_version)));

        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();


        // The sources are opened on each resume but closed only in onDestroy.
        routesDataSource.open();
        waypointsDataSource.open();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        routesDataSource.close();
        waypointsDataSource.close();
        super.onDestroy();
    }

    public void onEvent(LocationEvent lv) {
        // Uses the location carried by the event. initViews' listener stores that location in
        // app.lastKnownLocation before posting it.
        loadData(lv.location);
    }

    public void onEvent(RefreshStopsEvent e) {
        loadData(app.lastKnownLocation);
    }

    @Background
    void loadData(Location l) {
        setIndeterminate(true);
        isLoading = true;
        // showNearByWaypoints clears isLoading. With no location, no results or an error, it is
        // cleared here.
        boolean listing = false;

        if (l != null) {
            try {
                List<Waypoint> closestWaypoints = waypointsDataSource.getClosestWaypoints(l.getLatitude(), l.getLongitude());

                // A null or empty result leaves the previous rows and markers on screen.
                listing = closestWaypoints != null && closestWaypoints.size() > 0;
                if (listing) {
                    showNearByWaypoints(closestWaypoints, l);
                }

                // The address lookup runs even when no stops were found. Any exception here is
                // swallowed, and the reset below still runs.
                showCurrentLocationAddress(l);
            } catch(Exception e) {
            }
        }
        // With no location, no stops or an exception, loading ends here; otherwise
        // showNearByWaypoints ends it.
        if (!listing) {
            isLoading = false;
            setIndeterminate(false);
        }
    }

    @AfterViews
    void initViews() {
        mProgressBar = (ProgressBar) getToolbar().findViewById(R.id.progressBar);


        try {
            // The map comes from a MapFragment found by id. A missing fragment or a failed lookup
            // falls into the empty catch and leaves map null.
            map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        } catch(Exception e) {

        }

        if (map != null) {
            map.setMyLocationEnabled(true);
        }

        // Without a last known location, nothing loads and no listener is set, so the list waits
        // for a LocationEvent or a RefreshStopsEvent.
        if (app.lastKnownLocation != null) {
            Location l = app.lastKnownLocation;

            loadData(l);
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()), 15));
                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // Only moves over 100 m update the shared location and broadcast it. A 40
                        // m drift is ignored; a 150 m move reloads this fragment and every other
                        // subscriber.
                        if (location.distanceTo(app.lastKnownLocation) > MINIMUM_DISTANCE_DIFFERENCE) {
                            app.lastKnownLocation = location;
                            EventBus.getDefault().post(new LocationEvent(location));
                        }
                    }
                });
            }
        }


    }

    /**
     * Pins the stop with the ic_marker icon and uses its name as the title.
     */
    private void drawStopMarker(Waypoint waypoint) {
        if (map != null) {
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                    .position(new LatLng(waypoint.position.latitude, waypoint.position.longitude)).title(waypoint.name));
        }
    }

    @UiThread
    public void showNearByWaypoints(List<Waypoint> waypoints, Location l) {

        // Clearing the rows and every map marker first makes each load replace the previous
        // results instead of adding to them.
        if (stopsList.getChildCount() > 0) {
            stopsList.removeAllViewsInLayout();
        }
        if (map != null) {
            map.clear();
        }
        // Every returned stop gets both a row and a marker, with no cap on the count.
        for (final Waypoint waypoint : waypoints) {
            NearbyStopItemView view = NearbyStopItemView_.build(getActivity());
            drawStopMarker(waypoint);
            view.bind(waypoint, MBTUtils.busStopDistance(l, waypoint), routesDataSource.getAllRoutesByWaypoint(waypoint.id));
            stopsList.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StopDetailsActivity_.intent(getActivity()).waypoint(waypoint).start();
                }
            });
        }
        isLoading = false;
        setIndeterminate(false);
    }

    @Background
    public void showCurrentLocationAddress(Location l) {
        // Runs in the background because Geocoder.getFromLocation blocks until it has an answer.
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> addresses = null;

        try {
            // Asks for at most one address. A failure is logged and leaves addresses null, so no
            // address is shown.
            addresses = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
        } catch (IOException e) {
            Log.e(TAG, "IO Exception in getFromLocation");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Illegal arguments passed to address service");
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            // getMaxAddressLineIndex() is -1 when the address has no lines
            String addressString = String.format("%s, %s", (address.getMaxAddressLineIndex() >= 0) ? address.getAddressLine(0) : "", address.getLocality());

            // Reads as "first line, locality". With no address lines it starts with ", ", and a
            // null locality prints as "null".
            showAddress(addressString);
        }
    }

    @UiThread
    void showAddress(String addressString) {
        // Null once the view is destroyed, since the lookup can finish after that.
        if (currentLocation != null) {
            currentLocation.setText(addressString);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removes the nested map fragment when this view is torn down; any exception from the
            // lookup or the commit is ignored.
            MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            if (f != null)
                getFragmentManager().beginTransaction().remove(f).commit();
        } catch(Exception e) {

        }
    }

    @Override
    @UiThread
    protected void setIndeterminate(boolean indeterminate) {
        if (isVisible && mProgressBar != null) {
            mProgressBar.setIndeterminate(indeterminate);
        }
    }

    @Override
    public void imVisible() {
        isVisible = true;
        if (mProgressBar == null) {
            mProgressBar = (ProgressBar) getToolbar().findViewById(R.id.progressBar);
        }
        if (isLoading) {
            setIndeterminate(true);
        }
    }
}
