/*
 * The test calls the API service in both its synchronous and callback forms against the server
 * started in AppTest.startApi. Callback results are collected into lists, and Start.waitFor polls
 * the main looper until one result of each kind has arrived. The counts and names asserted are
 * those the server returns.
 */
package au.com.lorrirex.mbt_consumer_android;

import au.com.lorrirex.mbt_consumer_android.models.IncomingService;
import au.com.lorrirex.mbt_consumer_android.models.Route;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiTest extends AppTest {

    @Test
    public void bothCallFormsReachTheWebApiAtTheConfiguredEndpoint() throws Exception {
        // The synchronous form blocks the test thread and returns the list directly.
        List<IncomingService> services = app.getService().fetchIncomingServiceForWaypoint("S3");
        assertEquals(4, services.size());
        assertEquals("R1", services.get(0).route_id);
        // The time must lie in the range [0, 15) minutes.
        assertTrue(services.get(0).time_away >= 0 && services.get(0).time_away < 15);

        List<List<Route>> routes = new ArrayList<>();
        List<List<IncomingService>> incoming = new ArrayList<>();
        app.getService().fetchAllRoutes("stop_waypoints", into(routes));
        app.getService().fetchIncomingServiceForWaypoint("S10", into(incoming));
        // waitFor does not fail on timeout, so a missing result shows up below as an
        // IndexOutOfBoundsException from get(0).
        Start.waitFor(() -> routes.size() == 1 && incoming.size() == 1);

        assertEquals(6, routes.get(0).size());
        Route city = routes.get(0).get(0);
        assertEquals("E1 - City Express", city.code + " - " + city.name);
        assertEquals("Central Station", city.stop_waypoints.get(0).name);
        assertEquals(-27.4698, city.stop_waypoints.get(0).position.latitude, 1e-9);
        assertEquals("R6", incoming.get(0).get(0).route_id);
    }

    /**
     * A callback that keeps what the call returns and throws what it fails with.
     */
    private static <T> Callback<T> into(List<T> results) {
        // A failure throws the RetrofitError on whichever thread runs the callback.
        return new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                results.add(result);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        };
    }
}
