/*
 * Tests of RouteDetailsActivity_ opened for a route taken from the main screen's route list. Stop
 * rows are grouped under a header per direction or type, and each stop is labelled first, middle
 * or last. details(row) builds the intent from the route object at that adapter row, so routes
 * must be set from a launched main screen before it is called.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.RouteDetailsActivity_;
import au.com.lorrirex.mbt_consumer_android.activities.StopDetailsActivity_;
import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.views.StopIconView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RouteDetailsTest extends AppTest {

    /**
     * Null until a test assigns it from a launched main screen. details depends on it being set.
     */
    private ListView routes;

    private ListView details(int row) {
        Route route = (Route) routes.getAdapter().getItem(row);
        return start(RouteDetailsActivity_.class, RouteDetailsActivity_.intent(app).route(route).get())
                .findViewById(R.id.stopListView);
    }

    /**
     * Renders the row fresh with a null convertView and reduces it through stopRow to "name level"
     * text, e.g. "University first".
     */
    private static String row(ListView list, int position) {
        return stopRow(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void aSharedNameListsBothDirectionsUnderTheirTypesAndATapOpensTheStop() throws Exception {
        routes = launch().findViewById(R.id.routesList);
        // Row 2 is E1 - City Express (see RouteMapsTest), a name shared by an inbound and an
        // outbound direction.
        ListView stops = details(2);

        ListAdapter adapter = stops.getAdapter();
        // Ten rows: the Inbound header at 0 with four stops at 1 to 4, then the Outbound header at
        // 5 with four stops at 6 to 9.
        assertEquals(10, adapter.getCount());
        assertEquals("Inbound header", row(stops, 0));
        assertEquals("University first", row(stops, 1));
        assertEquals("Riverside middle", row(stops, 2));
        assertEquals("Central Station last", row(stops, 4));
        assertEquals("Outbound header", row(stops, 5));
        assertEquals("Central Station first", row(stops, 6));
        StopIconView icon = adapter.getView(1, null, stops).findViewById(R.id.iconView);
        // Stop icons take the route's colour resource, here the E route colour.
        assertEquals(app.getResources().getColor(R.color.e_route), icon.colour);

        adapter.getView(2, null, stops).performClick();
        StopDetailsActivity_ stop = next(StopDetailsActivity_.class);
        assertEquals("Riverside", ((TextView) stop.findViewById(R.id.stopName)).getText().toString());
    }

    @Test
    public void aRouteOfItsOwnListsOnlyItsStops() throws Exception {
        routes = launch().findViewById(R.id.routesList);
        // Row 1 is a route with a single direction. It has one header and three stops, Central
        // Station first through Park Road last.
        ListView stops = details(1);

        assertEquals(4, stops.getAdapter().getCount());
        assertEquals("Bus header", row(stops, 0));
        assertEquals("Central Station first", row(stops, 1));
        assertEquals("Park Road last", row(stops, 3));
    }
}
