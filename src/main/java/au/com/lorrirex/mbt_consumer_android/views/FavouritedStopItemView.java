/*
 * Row for a favourited stop showing its name, a distance string and at most three route rows, each
 * a RouteItemView that fetches its own next-service time. The constructor opens a
 * WaypointsDataSource; bind reads each shown route's waypoints from it to format the route name,
 * then closes it, and nothing in this class reopens it.
 */
package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.MBTUtils;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.database.WaypointsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.favourited_stop_item_view)
public class FavouritedStopItemView extends RelativeLayout {

    @ViewById
    TextView stopName;
    @ViewById
    LinearLayout servicesLayout;
    @ViewById
    TextView distance;
    private final WaypointsDataSource waypointsDataSource;
    Context context;

    public FavouritedStopItemView(Context context) {
        super(context);

        this.context = context;

        // Database name and version come from string resources; a non-numeric version string makes
        // Integer.parseInt throw during construction.
        waypointsDataSource = new WaypointsDataSource(context, getResources().getString(R.string.app_database), Integer.parseInt(getResources().getString(R.string.database_version)));
        waypointsDataSource.open();

    }

    public void bind(Waypoint waypoint, String distance, List<Route> routes) {
        stopName.setText(waypoint.name);
        this.distance.setText(distance);
        if (routes.size() > 0) {
            // Only the first three routes get rows: five routes add rows for indices 0, 1 and 2;
            // an empty list adds none.
            for (int i = 0; i < routes.size() && i < 3; i++) {
                RouteItemView routeItemView = RouteItemView_.build(context);
                routeItemView.bind(waypoint.id, routes.get(i),
                        MBTUtils.getFormattedRouteName(routes.get(i).code,
                                waypointsDataSource.getAllWaypointsByRoute(routes.get(i).id)));
                servicesLayout.addView(routeItemView);
            }
        }

        // Reached even when no rows were added, so the source is closed after every bind.
        waypointsDataSource.close();
    }
}
