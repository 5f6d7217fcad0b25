/*
 * Shows search results for a query delivered by the system search intent: matching stops and
 * matching routes, each as a tappable row. onCreate opens both data sources and runs the query
 * before the views are bound, keeping the results in fields. initViews, which runs after view
 * injection, then fills the two LinearLayouts from those fields. If the intent is not a search
 * action, both result fields stay null and no rows are added. Both sources are closed in
 * onDestroy.
 */
package au.com.lorrirex.mbt_consumer_android.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.database.RoutesDataSource;
import au.com.lorrirex.mbt_consumer_android.database.WaypointsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_searchable)
public class SearchableActivity extends BaseActivity {

    private RoutesDataSource routesDataSource;
    private WaypointsDataSource waypointsDataSource;

    @ViewById
    LinearLayout routesList;
    @ViewById
    LinearLayout stopsList;
    @ViewById
    TextView searchTerm;

    private List<Route> routes;
    private List<Waypoint> waypoints;
    /**
     * Kept so initViews can show the query text. It stays null when the activity is not started by
     * a search.
     */
    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        routesDataSource = new RoutesDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));

        waypointsDataSource = new WaypointsDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));

        // Opened here rather than in initViews, because the search runs inside onCreate.
        routesDataSource.open();
        waypointsDataSource.open();

        Intent intent = getIntent();
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            searchQuery(searchQuery);
        }
    }

    @Override
    protected void onDestroy() {
        routesDataSource.close();
        waypointsDataSource.close();
        super.onDestroy();
    }

    /**
     * Stores its results in fields instead of returning them, because the views they fill are not
     * bound yet.
     */
    private void searchQuery(String searchQuery) {
        routes = routesDataSource.getAllRoutesByStringQuery(searchQuery);
        waypoints = waypointsDataSource.getAllWaypointsBySearchQuery(searchQuery);
    }

    @AfterViews
    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.searchable_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchTerm.setText(searchQuery);

        LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Also covers the case where no search ran.
        if(waypoints!=null) {

            for(final Waypoint waypoint : waypoints) {
                View rowView = inflater.inflate(R.layout.search_result_list_item, null, false);
                TextView resultText = (TextView) rowView.findViewById(R.id.resultTitle);
                resultText.setText(waypoint.name);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Started from the application context, which is not an Activity, so
                        // Android requires FLAG_ACTIVITY_NEW_TASK.
                        StopDetailsActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).waypoint(waypoint).start();
                    }
                });
                stopsList.addView(rowView);
            }
        }

        if(routes!=null) {
            for(final Route route : routes) {
                // Passing routesList as the root, without attaching, lets the row's XML layout
                // parameters apply. The stop rows above pass null and lose them.
                View rowView = inflater.inflate(R.layout.search_result_list_item, routesList, false);
                TextView resultText = (TextView) rowView.findViewById(R.id.resultTitle);
                // Uses the same "code - name" format as the label on the route details screen.
                resultText.setText(String.format("%s - %s", route.code, route.name));
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RouteDetailsActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).route(route).start();
                    }
                });
                routesList.addView(rowView);
            }
        }
    }

}
