/*
 * Robolectric tests of the near-me list on MainActivity_. Given a device location, the app must
 * list ten stop rows with their routes and minutes, put markers on the map and show the geocoded
 * street address. A shadow replaces Geocoder with one that always answers with the same address
 * and records whether it was called on the main thread. The second test feeds location changes
 * through the listener that the map stub keeps, to check that a small move keeps the stored
 * location and a large one reloads the list.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.MainActivity_;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Registers StationGeocoder so that every Geocoder the app creates in these tests answers through
 * it.
 */
@Config(shadows = NearMeTest.StationGeocoder.class)
public class NearMeTest extends AppTest {

    /**
     * The device's geocoder, which knows one address and may block, so it must not be asked on
     * the main thread.
     */
    @Implements(Geocoder.class)
    public static class StationGeocoder {
        /**
         * Static, so it can be read from the test without the shadow instance. Once set true it
         * stays true, because nothing here resets it.
         */
        static boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The |= keeps a single main-thread call visible even if later calls come from a
            // background thread.
            askedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Station Square");
            address.setLocality("Brisbane");
            return Collections.singletonList(address);
        }
    }

    /**
     * Reads the stub GoogleMap held by the MapFragment in R.id.map, so its markers and camera can
     * be inspected.
     */
    private static GoogleMap map(MainActivity_ main) {
        return ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void listsTheClosestStopsWithTheirRoutesTimesMarkersAndTheAddress() throws Exception {
        MainActivity_ main = launch();
        Start.giveLocation(-27.4700, 153.0255);

        LinearLayout stops = main.findViewById(R.id.stopsList);
        // Waits for ten rows and treats any row still containing "..." as not filled in. The row
        // checks below therefore see final text only.
        Start.waitFor(() -> stops.getChildCount() == 10 && !Start.textOf(stops).contains("..."));
        // The first row holds the stop name and distance, then one line per route, each in the
        // form "code to destination  N min".
        String[] rows = Start.textOf(stops.getChildAt(0)).split("\n");
        assertEquals("Central Station  45 m", rows[0]);
        assertEquals(4, rows.length);
        // Minutes depend on the clock, so only the shape of the line is matched.
        assertTrue(rows[1], rows[1].matches("60BET to Beach  \\d+ min"));
        // Either direction of E1 may appear on this line, so both destinations are accepted.
        assertTrue(rows[3], rows[3].matches("E1 to (University|Central Station)  \\d+ min"));
        assertEquals("1 Station Square, Brisbane",
                ((TextView) main.findViewById(R.id.currentLocation)).getText().toString());
        assertFalse(StationGeocoder.askedOnMainThread);
        boolean marked = false;
        // Looks for a marker titled Central Station at the stop's own latitude, -27.4698, not the
        // device's -27.4700.
        for (Marker marker : map(main).markers) {
            marked |= marker.options.title.equals("Central Station")
                    && marker.options.position.latitude == -27.4698;
        }
        assertTrue(marked);
    }

    @Test
    public void aMoveOfOverOneHundredMetresReloads() throws Exception {
        // Here the location is given before launch, so the first load already uses it.
        Start.giveLocation(-27.4700, 153.0255);
        MainActivity_ main = launch();
        LinearLayout stops = main.findViewById(R.id.stopsList);
        Start.waitFor(() -> Start.textOf(stops).startsWith("Central Station"));
        GoogleMap map = map(main);
        assertEquals(-27.47, map.camera.target.latitude, 1e-9);
        Location known = app.lastKnownLocation;

        // 0.0004 degrees of latitude is about 44 m, under the 100 m threshold, so
        // lastKnownLocation must remain the same object.
        Location near = new Location("gps");
        near.setLatitude(-27.4704);
        near.setLongitude(153.0255);
        map.onMyLocationChangeListener.onMyLocationChange(near);
        assertSame(known, app.lastKnownLocation);

        // This point is about a kilometre east-south-east, so the location is replaced and the
        // list reloads with Riverside nearest.
        Location riverside = new Location("gps");
        riverside.setLatitude(-27.4735);
        riverside.setLongitude(153.0351);
        map.onMyLocationChangeListener.onMyLocationChange(riverside);
        assertSame(riverside, app.lastKnownLocation);
        Start.waitFor(() -> Start.textOf(stops).startsWith("Riverside"));
        assertTrue(Start.textOf(stops).startsWith("Riverside  10 m"));
    }
}
