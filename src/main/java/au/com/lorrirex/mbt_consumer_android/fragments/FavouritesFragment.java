/*
 * Shows up to three stops nearest the last known location, plus every favourited stop, and reloads
 * when EventBus posts location, refresh or favourite-refresh events. onCreate builds the three
 * data sources and registers for events. beforeLoadData opens the sources once views are injected
 * and starts loadData. loadData queues background queries whose results go to UI-thread methods
 * that rebuild each list. The static isLoading and isVisible flags, shared by every instance,
 * decide when the toolbar spinner starts and stops: the nearby branch always ends loading, and the
 * favourites branch stops the spinner only when no nearby load is pending.
 */
package au.com.lorrirex.mbt_consumer_android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.MBTUtils;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication;
import au.com.lorrirex.mbt_consumer_android.activities.StopDetailsActivity_;
import au.com.lorrirex.mbt_consumer_android.database.FavouriteStopsDataSource;
import au.com.lorrirex.mbt_consumer_android.database.RoutesDataSource;
import au.com.lorrirex.mbt_consumer_android.database.WaypointsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.LocationEvent;
import au.com.lorrirex.mbt_consumer_android.models.RefreshFavouriteStopsEvent;
import au.com.lorrirex.mbt_consumer_android.models.RefreshStopsEvent;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;
import au.com.lorrirex.mbt_consumer_android.views.FavouritedStopItemView;
import au.com.lorrirex.mbt_consumer_android.views.FavouritedStopItemView_;
import au.com.lorrirex.mbt_consumer_android.views.NearbyStopItemView;
import au.com.lorrirex.mbt_consumer_android.views.NearbyStopItemView_;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.favourites_fragment)
public class FavouritesFragment extends BaseFragment {

    /**
     * Static, so every FavouritesFragment instance shares it. loadData sets it, and the nearby
     * branch clears it whether or not that branch found stops.
     */
    private static boolean isLoading = false;
    /**
     * Set by imVisible and never cleared in this class; until then setIndeterminate ignores every
     * call.
     */
    private static boolean isVisible = false;

    @ViewById
    TextView stopsListTitle;

    @ViewById
    TextView favouritesMessage;

    @ViewById
    TextView nearbyStopsListTitle;

    @ViewById
    LinearLayout nearbyStopsList;

    @ViewById
    LinearLayout favouriteStopsList;

    /**
     * All three sources use the same database name and version resources. They are created in
     * onCreate, opened in beforeLoadData and closed in onDestroy.
     */
    WaypointsDataSource waypointsDataSource;
    FavouriteStopsDataSource favouriteStopsDataSource;
    RoutesDataSource routesDataSource;
    /**
     * Found in the toolbar after the views load, or in imVisible. It stays null without a toolbar,
     * and setIndeterminate then does nothing.
     */
    ProgressBar mProgressBar;

    @App
    TransportAppApplication app;

    private static final String TAG = "FavouritesFragment";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waypointsDataSource = new WaypointsDataSource(getActivity(), getString(R.string.app_database), Integer.parseInt(getString(R.string.database_version)));
        favouriteStopsDataSource = new FavouriteStopsDataSource(getActivity(), getString(R.string.app_database), Integer.parseInt(getString(R.string.database_version)));
        routesDataSource = new RoutesDataSource(getActivity(), getString(R.string.app_database), Integer.parseInt(getString(R.string.database_version)));

        // From here until onDestroy unregisters it, the public onEvent methods receive events of
        // their parameter types.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        routesDataSource.close();
        waypointsDataSource.close();
        favouriteStopsDataSource.close();
        super.onDestroy();
    }

    /**
     * Reloads both lists from app.lastKnownLocation; the event's own location is not read.
     */
    public void onEvent(LocationEvent lv) {
        loadData();
    }

    /**
     * Reloads only the favourites. isLoading is not set, so the spinner stops when this load ends
     * unless a nearby load is still running.
     */
    public void onEvent(RefreshFavouriteStopsEvent e) {
        setIndeterminate(true);
        loadFavouriteStops(app.lastKnownLocation);
    }

    public void onEvent(RefreshStopsEvent e) {
        loadData();
    }

    /**
     * Runs once the views are injected. The sources are opened before loadData because its queries
     * need them open.
     */
    @AfterViews
    void beforeLoadData() {
        routesDataSource.open();
        waypointsDataSource.open();
        favouriteStopsDataSource.open();

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            mProgressBar = (ProgressBar) toolbar.findViewById(R.id.progressBar);
        }
        loadData();
    }

    @Background
    void loadData() {
        setIndeterminate(true);

        // Cleared when the nearby load ends.
        isLoading = true;

        try {
            // May be null before any location fix. A null location skips the nearby query but is
            // still passed to the favourites load and its distance calculation.
            Location l = app.lastKnownLocation;

            loadNearByStops(l);
            loadFavouriteStops(l);
        } catch(Exception e) {
            ErrorDialogFragment.showError(getActivity(), e);
        }
    }

    @Background
    void loadNearByStops(Location l) {
        // With no location, or no stops nearby, the old list stays and loading ends here;
        // otherwise afterLoadNearbyStops ends it on the UI thread.
        if (l != null) {
            List<Waypoint> nearByWaypoints = waypointsDataSource.getClosestWaypoints(l.getLatitude(), l.getLongitude());
            if (nearByWaypoints.size() > 0) {
                afterLoadNearbyStops(nearByWaypoints, l);
                return;
            }
        }
        isLoading = false;
        setIndeterminate(false);
    }

    @Background
    void loadFavouriteStops(Location l){
        // An empty result shows the no-favourites message and removes rows left from an earlier
        // load.
        List<Waypoint> favouriteWaypoints = favouriteStopsDataSource.getAllFavouritedStops();
        if (favouriteWaypoints.size() > 0) {
            toggleFavouritesMessage(false);

            afterLoadFavouriteWaypoints(favouriteWaypoints, l);

        } else {
            toggleFavouritesMessage(true);
            // The spinner stops only when no nearby load is pending, so a running nearby load
            // keeps it spinning.
            if (!isLoading) {
                setIndeterminate(false);
            }
        }
    }

    @UiThread
    public void toggleFavouritesMessage(boolean show) {
        // Views are null while the fragment's view is destroyed.
        if (favouritesMessage != null) {
            favouritesMessage.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Old rows are removed only when the message is shown, so the message never appears beside
        // stale favourites.
        if (show && favouriteStopsList != null && favouriteStopsList.getChildCount() > 0) {
            favouriteStopsList.removeAllViews();
            favouriteStopsList.setVisibility(View.GONE);
        }
    }

    @UiThread
    void afterLoadNearbyStops(List<Waypoint> nearByWaypoints, Location l) {
        if (nearbyStopsList != null) {
            if (nearbyStopsList.getChildCount() > 0) {
                // Removing rows from an earlier load keeps repeated events from stacking duplicate
                // rows.
                nearbyStopsList.removeAllViewsInLayout();
            }

            nearbyStopsList.setVisibility(View.VISIBLE);

            if (nearByWaypoints != null) {
                // At most three rows: for five results, only indices 0, 1 and 2 are shown.
                for (int i = 0; i < nearByWaypoints.size() && i < 3; i++) {
                    final Waypoint waypoint = nearByWaypoints.get(i);
                    NearbyStopItemView view = NearbyStopItemView_.build(getActivity());
                    view.bind(waypoint, MBTUtils.busStopDistance(l, waypoint), routesDataSource.getAllRoutesByWaypoint(waypoint.id));
                    nearbyStopsList.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StopDetailsActivity_.intent(getActivity()).waypoint(waypoint).start();
                        }
                    });
                }
            }
        }

        // Runs even when the view is gone, so a destroyed view cannot leave loading stuck on.
        isLoading = false;
        setIndeterminate(false);
    }

    @UiThread
    void afterLoadFavouriteWaypoints(List<Waypoint> waypoints, Location l) {
        if (favouriteStopsList != null) {
            if (favouriteStopsList.getChildCount() > 0) {
                favouriteStopsList.removeAllViewsInLayout();
            }

            favouriteStopsList.setVisibility(View.VISIBLE);

            // Every favourite gets a row, with no cap on the count.
            for (final Waypoint waypoint : waypoints) {
                FavouritedStopItemView view = FavouritedStopItemView_.build(getActivity());
                view.bind(waypoint, MBTUtils.busStopDistance(l, waypoint), routesDataSource.getAllRoutesByWaypoint(waypoint.id));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StopDetailsActivity_.intent(getActivity()).waypoint(waypoint).start();
                    }
                });
                // A long press asks to delete the stop. Returning true consumes the gesture, so no
                // click follows it.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.delete_favourite_stop)
                                .setTitle(R.string.delete_favourite_stop_title)
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes by stop id, then reloads the favourites in the
                                        // background. If none are left, the message appears.
                                        favouriteStopsDataSource.deleteFavouriteStop(waypoint.id);
                                        loadFavouriteStops(app.lastKnownLocation);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;
                    }
                });

                favouriteStopsList.addView(view);
            }
        }

        if (!isLoading) {
            setIndeterminate(false);
        }
    }

    @Override
    @UiThread
    protected void setIndeterminate(boolean indeterminate) {
        // Both checks must pass. Before imVisible runs, or with no bar found, the call is ignored.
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
