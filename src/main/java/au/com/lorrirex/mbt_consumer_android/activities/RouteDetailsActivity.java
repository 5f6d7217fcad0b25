/*
 * Shows the stops of the route passed in as an extra, as one list with a header row before each
 * route id's stops. onCreate builds the two database sources, and initViews opens them once the
 * layout is bound. initViews then looks up the route ids that share the route's name and turns
 * each id's waypoints into rows for the inner adapter. onDestroy closes both sources. Rows that
 * carry a waypoint open stop details when tapped, while header rows are disabled and drawn larger
 * in capitals. The adapter reads the outer route field for the icon colour, so that field must be
 * set whenever rows are drawn.
 */
package au.com.lorrirex.mbt_consumer_android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.MBTUtils;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.database.RoutesDataSource;
import au.com.lorrirex.mbt_consumer_android.database.WaypointsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.models.Service;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;
import au.com.lorrirex.mbt_consumer_android.views.StopIconView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_route_details)
public class RouteDetailsActivity extends BaseActivity {

    private static final String TAG = RouteDetailsActivity.class.getSimpleName();

    /**
     * Markers handed to StopIconView for each stop row: the first stop, the stops between, and the
     * final stop. A row with a null level is a header and shows no icon.
     */
    private static String TOP_STOP_LEVEL = "first";
    private static String MIDDLE_STOP_LEVEL = "middle";
    private static String LAST_STOP_LEVEL = "last";

    /**
     * When no route is passed, initViews leaves both the label and the list empty.
     */
    @Extra
    Route route;
    @Extra
    Service service;

    @ViewById
    TextView routeLabel;
    @ViewById
    ListView stopListView;

    private WaypointsDataSource waypointsDataSource;
    private RoutesDataSource routesDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // Only constructed here; the queries in initViews depend on the open calls made there.
       waypointsDataSource = new WaypointsDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));
        routesDataSource = new RoutesDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));
    }

    @Override
    protected void onDestroy() {
        waypointsDataSource.close();
        routesDataSource.close();
        super.onDestroy();
    }

    @AfterViews
    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.route_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must come before any query below, and is balanced by the close calls in onDestroy.
        waypointsDataSource.open();
        routesDataSource.open();

        if(route!=null) {
            routeLabel.setText(String.format("%s - %s", route.code, route.name));

            RouteDetailListItemAdapter routeDetailListItemAdapter = new RouteDetailListItemAdapter(this);

            // With exactly two ids for the name, both stop lists are shown one after the other,
            // each under its own header. Any other count (zero, one, three or more) falls back to
            // the stops of route.id alone.
            List<String> routeIds = routesDataSource.getRouteIdsByRouteName(route.name);
            if(routeIds.size()==2) {
                routeDetailListItemAdapter.addAllRouteDetailListItems(populateRouteDetailsItemList(waypointsDataSource.getAllWaypointsByRoute(routeIds.get(0))));
                routeDetailListItemAdapter.addAllRouteDetailListItems(populateRouteDetailsItemList(waypointsDataSource.getAllWaypointsByRoute(routeIds.get(1))));
            } else {
                routeDetailListItemAdapter.addAllRouteDetailListItems(populateRouteDetailsItemList(waypointsDataSource.getAllWaypointsByRoute(route.id)));
            }
            stopListView.setAdapter(routeDetailListItemAdapter);
        }
    }

    /**
     * Builds one header row, whose text is the first waypoint's routeType and which has no level
     * or waypoint, then one row per waypoint. For waypoints A, B and C this gives the header, A
     * first, B middle and C last. An empty list gives no rows, not even a header. A single
     * waypoint is marked first, because the i==0 test is checked before the last-index test.
     */
    private List<RouteDetailListItem> populateRouteDetailsItemList(List<Waypoint> waypointList) {

        List<RouteDetailListItem> listItems = new ArrayList<>();
        for(int i=0;i<waypointList.size();i++) {

            if(i==0) {
                listItems.add(new RouteDetailListItem(null, waypointList.get(0).routeType, null));
            }

            listItems.add(new RouteDetailListItem(i==0?TOP_STOP_LEVEL:i==waypointList.size()-1?LAST_STOP_LEVEL:MIDDLE_STOP_LEVEL, waypointList.get(i).name, waypointList.get(i)));
        }

        return listItems;
    }

    /**
     * One list row. A null stopLevel and a null waypoint together mark a header row.
     */
    private class RouteDetailListItem {
        public String stopLevel;
        public String itemText;
        public Waypoint waypoint;

        public RouteDetailListItem(String stopLevel, String itemText, Waypoint waypoint) {
            this.stopLevel = stopLevel;
            this.itemText = itemText;
            this.waypoint = waypoint;
        }
    }


    /**
     * Caches the child views of an inflated row in its tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView stopName;
        public StopIconView stopIcon;
    }


    /**
     * Backs the stop list. Items are only ever appended, so a position keeps pointing at the same
     * row.
     */
    private class RouteDetailListItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<RouteDetailListItem> routeDetailListItems;

        public RouteDetailListItemAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            this.routeDetailListItems = new ArrayList<RouteDetailListItem>();
        }

        public void addAllRouteDetailListItems(List<RouteDetailListItem> routeDetailListItems) {
            this.routeDetailListItems.addAll(routeDetailListItems);
            // Tells the ListView to redraw, since rows may be added after the adapter is attached.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return routeDetailListItems.size();
        }

        @Override
        public RouteDetailListItem getItem(int position) {
            return routeDetailListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new row only when the ListView has no recycled view to hand back.
            if ( convertView == null ) {
                holder = new ViewHolder();
                convertView = inflater.inflate( R.layout.stop_item_view, null );
                holder.stopName = ( TextView ) convertView.findViewById( R.id.stopName );
                holder.stopIcon = ( StopIconView ) convertView.findViewById( R.id.iconView );
                convertView.setTag( holder );
            } else {
                holder = ( ViewHolder ) convertView.getTag();
            }

            // Background, text size and caps are reset on every bind because convertView may be a
            // recycled header. Without the reset, a stop row reusing a header view would keep the
            // header's colour, 16sp size and capitals.
            holder.stopName.setText(routeDetailListItems.get(position).itemText);
            convertView.setBackgroundDrawable(RouteDetailsActivity.this.getResources().getDrawable(R.drawable.no_border_list_item_selector));
            holder.stopName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.stopName.setAllCaps(false);

            if(routeDetailListItems.get(position).stopLevel==null) {
                holder.stopIcon.setVisibility(View.GONE);
            } else {
                // Colour is chosen from the route code, so every icon in the list shares one
                // colour.
                holder.stopIcon.colour = MBTUtils.getRouteColour(context, route.code);
                holder.stopIcon.stopLevel = routeDetailListItems.get(position).stopLevel;
                holder.stopIcon.setVisibility(View.VISIBLE);
            }

            if(routeDetailListItems.get(position).waypoint!=null) {
                convertView.setEnabled(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final so the listener can read it when the row is tapped,
                        // after getView has returned.
                        StopDetailsActivity_.intent(context).waypoint(routeDetailListItems.get(position).waypoint).start();
                    }
                });
            } else {
                // Header rows are disabled and restyled over the defaults set above.
                convertView.setEnabled(false);
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_color));
                holder.stopName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.stopName.setAllCaps(true);

            }
            return convertView;
        }
    }
}
