/*
 * These tests call the static MBTUtils helpers directly under Robolectric, so
 * Location.distanceBetween and colour resources are available. Each case is picked to land on one
 * branch: null inputs, metres against kilometres, an empty stop list, and each route code's colour
 * branch.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.location.Location;

import au.com.lorrirex.mbt_consumer_android.models.Position;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MBTUtilsTest {

    /**
     * The name fills both of the first two arguments, and the stop flag is true.
     */
    private static Waypoint stop(String name, double latitude, double longitude) {
        Position position = new Position();
        position.latitude = latitude;
        position.longitude = longitude;
        return new Waypoint(name, name, true, position);
    }

    @Test
    public void timesAndDistancesReadAsText() {
        assertEquals("-", MBTUtils.timeAwayString(null));
        // 4.6 rounds to 5.
        assertEquals("5 min", MBTUtils.timeAwayString(4.6f));

        Waypoint central = stop("Central Station", -27.4698, 153.0251);
        assertEquals("", MBTUtils.busStopDistance(null, central));
        Location here = new Location("gps");
        here.setLatitude(-27.4700);
        here.setLongitude(153.0255);
        // The distance is about 45 m, which is under 1000, so it is shown in whole metres.
        assertEquals("45 m", MBTUtils.busStopDistance(here, central));
        // The distance is about 4.1 km, which is 1000 or more, so it is shown in kilometres to one
        // decimal place.
        assertEquals("4.1 km", MBTUtils.busStopDistance(here, stop("Beach", -27.45, 153.06)));
    }

    @Test
    public void aRouteIsNamedByItsCodeAndLastStopAndColouredByItsCode() {
        // An empty stop list gives the code alone.
        assertEquals("E1", MBTUtils.getFormattedRouteName("E1", Collections.<Waypoint>emptyList()));
        assertEquals("E1 to University", MBTUtils.getFormattedRouteName("E1",
                Arrays.asList(stop("Central Station", 0, 0), stop("University", 0, 0))));

        android.content.Context context = RuntimeEnvironment.getApplication();
        int[] colours = { R.color.e_route, R.color.b_route, R.color.t_route, R.color.u_route, R.color.bet_route,
                R.color.default_route };
        // "60BET" starts with '6' and gets its colour from the BET check in the default branch,
        // while "9" falls through to the default colour. Each code is used as the assertion
        // message.
        String[] codes = { "E1", "B2", "T3", "U4", "60BET", "9" };
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], context.getResources().getColor(colours[i]), MBTUtils.getRouteColour(context, codes[i]));
        }
    }
}
