/*
 * Lists every combined route from the database and opens route details when a row is tapped.
 * onCreate creates the routes source, and onResume opens it. loadRoutes queries in the background
 * only while the list shows no rows, and populateAdapter then installs a new adapter on the UI
 * thread. This tab has no progress indicator, so both abstract hooks are empty.
 */
package au.com.lorrirex.mbt_consumer_android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication;
import au.com.lorrirex.mbt_consumer_android.activities.RouteDetailsActivity_;
import au.com.lorrirex.mbt_consumer_android.database.RoutesDataSource;
import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.views.RouteListItemView;
import au.com.lorrirex.mbt_consumer_android.views.RouteListItemView_;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.route_maps_fragment)
public class RouteMapsFragment extends BaseFragment {

    private RouteListAdapter adapter;
    private RoutesDataSource routesDataSource;

    @ViewById
    ListView routesList;

    @App
    TransportAppApplication app;

    private String TAG = "RouteMapsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routesDataSource = new RoutesDataSource(getActivity(), getString(R.string.app_database), Integer.parseInt(getString(R.string.database_version)));
    }

    @Background
    public void loadRoutes() {
        // Queried on a background thread, then handed to the UI thread, because views may only be
        // changed there.
        List<Route> routes = routesDataSource.getAllCombinedRoutes();
        populateAdapter(routes);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opened before the load below, which queries it.
        routesDataSource.open();

        // Returning to the tab keeps rows already shown. An empty route list shows no rows,
        // though, so it is queried again on every resume.
        if (routesList.getChildCount() == 0) {
            loadRoutes();
        }
    }

    @Override
    public void onDestroy() {
        routesDataSource.close();
        super.onDestroy();
    }

    @UiThread
    void populateAdapter(List<Route> routes) {
        // Each call builds a new adapter that replaces the whole list. The adapter holds the given
        // list object itself.
        adapter = new RouteListAdapter(getActivity(), routes);
        routesList.setAdapter(adapter);
    }

    /**
     * This tab shows no progress, so both hooks do nothing.
     */
    @Override
    protected void setIndeterminate(boolean indeterminate) {
    }

    @Override
    public void imVisible() {

    }

    private class RouteListAdapter extends BaseAdapter {

        private Context context;
        private List<Route> routes;

        public RouteListAdapter (Context context, List<Route> routes) {
            this.context = context;
            this.routes = routes;
        }

        @Override
        public int getCount() {
            return routes.size();
        }

        @Override
        public Route getItem(int i) {
            return routes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids follow list order and change if the list is
            // reloaded in a new order.
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // Builds a new row view on every call; convertView is not reused.
            RouteListItemView view = RouteListItemView_.build(getActivity());
            view.bind(routes.get(i));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the route at click time from the captured position i.
                    RouteDetailsActivity_.intent(getActivity()).route(routes.get(i)).start();
                }
            });
            return view;
        }
    }
}
