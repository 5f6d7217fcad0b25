/*
 * Shows one route's formatted name and the time to its next service, and expands in place into a
 * vertical list of its stops. bind uses @ViewById fields that AndroidAnnotations fills after
 * inflation, so it must run after that. Tapping the row or its button toggles the list, and each
 * toggle posts one RouteEvent. Whether routeStopsList has children is the only expanded or
 * collapsed state.
 */
package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.MBTUtils;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication;
import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.models.RouteEvent;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.detailed_route_item_view)
public class DetailedRouteItemView extends LinearLayout {

    @ViewById
    TextView routeName;
    @ViewById
    LinearLayout routeStopsList;
    @ViewById
    ImageButton expandBtn;
    @ViewById
    TextView routeBusDistance;

    @App
    TransportAppApplication app;

    /**
     * Kept for building child StopItemViews and resolving the route colour when the list expands.
     */
    private Context context;
    private Route mRoute;
    private List<Waypoint> mWaypoints;
    private String waypointName;
    private String routeCode;

    public DetailedRouteItemView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores route, waypoints and highlighted name for later expansion; the shown name comes from
     * route.code and the passed waypoints, not route.stop_waypoints.
     */
    public void bind(Route route, Float time_away, List<Waypoint> waypoints, String waypointName) {
        mWaypoints = waypoints;
        routeName.setText(MBTUtils.getFormattedRouteName(route.code, waypoints));
        mRoute = route;
        routeCode = route.code;
        this.waypointName = waypointName;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRouteStopList();
            }
        });
        expandBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRouteStopList();
            }
        });

        // The generated @UiThread override runs this on the main thread, so the text may appear
        // only after bind returns.
        showIncomingServiceTime(time_away);
    }

    @UiThread
    void showIncomingServiceTime(Float time_away) {
        routeBusDistance.setText(MBTUtils.timeAwayString(time_away));
    }

    /**
     * e.g. a row with no children expands and posts show true; the next tap finds children,
     * collapses and posts show false.
     */
    private void toggleRouteStopList() {
        if (routeStopsList.getChildCount() > 0) {
            fadeOut();
            EventBus.getDefault().post(new RouteEvent(mRoute, false));
        } else {
            fadeIn(mWaypoints);
            EventBus.getDefault().post(new RouteEvent(mRoute, true));
        }
    }

    private void fadeIn(List<Waypoint> waypoints) {
        routeStopsList.setVisibility(View.VISIBLE);

        for (int i = 0; i < waypoints.size(); i++) {
            StopItemView stopItemView = StopItemView_.build(context);

            // With three waypoints the levels are first, middle, last; with one, index 0 wins so
            // it is first, never last.
            String stopLevel = "middle";
            if(i==0) {
                stopLevel = "first";
            } else if(i==waypoints.size()-1) {
                stopLevel = "last";
            }

            stopItemView.bindStop(waypoints.get(i).name,
                    stopLevel,
                    MBTUtils.getRouteColour(context, routeCode),
                    waypoints.get(i).name.contains(waypointName));
            routeStopsList.addView(stopItemView);
        }

        expandBtn.setImageResource(R.drawable.ic_action_collapse);
    }

    private void fadeOut() {

        routeStopsList.setVisibility(View.GONE);
        // Clearing children marks the row collapsed; removeAllViewsInLayout makes no layout
        // request itself, and the GONE change above already asks for one.
        routeStopsList.removeAllViewsInLayout();

        expandBtn.setImageResource(R.drawable.ic_action_expand);
    }


}
