/*
 * Row for one route at one waypoint: the route name shows at once, and the time until that route's
 * next service fills in asynchronously. bind hides the time, shows a spinner and requests the
 * waypoint's incoming services through the application's Retrofit service; each callback swaps the
 * spinner back for the time text. The app field is injected by AndroidAnnotations, so bind must
 * run after injection.
 */
package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.MBTUtils;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication;
import au.com.lorrirex.mbt_consumer_android.models.IncomingService;
import au.com.lorrirex.mbt_consumer_android.models.Route;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EViewGroup(R.layout.route_item_view)
public class RouteItemView extends RelativeLayout {

    private static final String TAG = "RouteItemView";
    @ViewById
    TextView routeName;
    @ViewById
    ProgressBar progressBar;
    @ViewById
    TextView routeBusDistance;
    @App
    TransportAppApplication app;
    public RouteItemView(Context context) {
        super(context);
    }

    /**
     * waypointID selects whose incoming services are fetched; route.id picks the matching entry;
     * routeName is already-formatted display text.
     */
    public void bind(String waypointID, Route route, String routeName) {
        routeBusDistance.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        app.getService().fetchIncomingServiceForWaypoint(waypointID,
                new Callback<List<IncomingService>>() {
                    @Override
                    public void success(List<IncomingService> incomingServices, Response response) {
                        // Default when nothing matches, e.g. an empty list or services only for
                        // other routes.
                        routeBusDistance.setText("-");
                        for (IncomingService incomingService : incomingServices) {
                            // When several services match the route id, the last one in the list
                            // wins.
                            if (incomingService.route_id.equals(route.id)) {
                                routeBusDistance.setText(MBTUtils.timeAwayString(incomingService.time_away));
                            }
                        }
                        routeBusDistance.setVisibility(VISIBLE);
                        progressBar.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, error.toString());

                        // On failure the row shows the same "-" as an empty result, so the two
                        // cases look alike on screen and differ only in the log.
                        routeBusDistance.setText("-");
                        routeBusDistance.setVisibility(VISIBLE);
                        progressBar.setVisibility(INVISIBLE);
                    }
                });

        // Set synchronously, before the response arrives; the parameter shadows the field, hence
        // this.routeName.
        this.routeName.setText(routeName);
    }
}
