/*
 * Row for a stop near the user, showing its name, a ready-made distance string and rows for up to
 * three of its routes. Each route row is a RouteItemView, which shows the formatted route name and
 * loads its own next-service time. The data source opened in the constructor is read inside bind
 * to turn each route's waypoints into a display name, then closed at the end of bind, and this
 * class never reopens it.
 */
package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.MBTUtils;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication;
import au.com.lorrirex.mbt_consumer_android.database.WaypointsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.nearby_stop_item_view)
public class NearbyStopItemView extends RelativeLayout {

    private static final String TAG = "NearbyStopItemView";
    @ViewById
    TextView stopName;
    @App
    TransportAppApplication app;
    @ViewById
    LinearLayout servicesLayout;
    @ViewById
    TextView distance;
    private final WaypointsDataSource waypointsDataSource;
    Context context;

    public NearbyStopItemView(Context context) {
        super(context);

        this.context = context;

        // Parses the database version from a string resource, so a non-numeric value throws
        // NumberFormatException here.
        waypointsDataSource = new WaypointsDataSource(context, getResources().getString(R.string.app_database), Integer.parseInt(getResources().getString(R.string.database_version)));
        waypointsDataSource.open();

    }

    public void bind(Waypoint waypoint, String distance, List<Route> routes) {
        stopName.setText(waypoint.name);
        this.distance.setText(distance);
        if (routes.size() > 0) {
            // The i < 3 bound caps the rows: four routes yield rows for routes 0 to 2, and the
            // fourth is not shown.
            for (int i = 0; i < routes.size() && i < 3; i++) {
                RouteItemView routeItemView = RouteItemView_.build(context);
                routeItemView.bind(waypoint.id, routes.get(i),
                        MBTUtils.getFormattedRouteName(routes.get(i).code,
                                waypointsDataSource.getAllWaypointsByRoute(routes.get(i).id)));
                servicesLayout.addView(routeItemView);
            }
        }

        // Runs whatever the route count, including zero, after all waypoint lookups are done.
        waypointsDataSource.close();
    }
}
