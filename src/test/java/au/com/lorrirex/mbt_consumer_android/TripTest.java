/*
 * Checks TripActivity_ for a trip built in memory, without the API. The title comes from
 * destinationTitle and each segment gets a header row. Each segment's stops follow as first,
 * middle or last, except in Transfer segments, whose stops are not listed.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.widget.LinearLayout;

import au.com.lorrirex.mbt_consumer_android.activities.TripActivity_;
import au.com.lorrirex.mbt_consumer_android.models.Segment;
import au.com.lorrirex.mbt_consumer_android.models.Stop;
import au.com.lorrirex.mbt_consumer_android.models.Trip;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TripTest extends AppTest {

    /**
     * Builds a segment of the given type whose stops carry only a title; all other Stop fields
     * keep their defaults.
     */
    private static Segment segment(String type, String... titles) {
        Segment segment = new Segment();
        segment.type = type;
        segment.stops = new ArrayList<>();
        for (String title : titles) {
            Stop stop = new Stop();
            stop.title = title;
            segment.stops.add(stop);
        }
        return segment;
    }

    @Test
    public void showsTheTitleAHeaderPerSegmentAndTheStopsOfAllButTransfers() {
        Trip trip = new Trip();
        trip.segments = Arrays.asList(segment("Bus", "Central Station", "Market Street", "Riverside"),
                segment("Transfer", "Riverside"), segment("Train", "Riverside", "Stadium"));

        TripActivity_ activity = start(TripActivity_.class,
                TripActivity_.intent(app).destinationTitle("Stadium").trip(trip).get());

        assertEquals("Stadium", activity.getTitle().toString());
        LinearLayout items = activity.findViewById(R.id.itemList);
        // Eight rows: the Bus header with three stops, the Transfer header alone, and the Train
        // header with two stops.
        assertEquals(8, items.getChildCount());
        assertEquals("Bus header", stopRow(items.getChildAt(0)));
        assertEquals("Central Station first", stopRow(items.getChildAt(1)));
        assertEquals("Market Street middle", stopRow(items.getChildAt(2)));
        // Riverside is last on the bus and first on the train; the Transfer segment's Riverside is
        // not listed.
        assertEquals("Riverside last", stopRow(items.getChildAt(3)));
        assertEquals("Transfer header", stopRow(items.getChildAt(4)));
        // The Train header follows the Transfer header directly, since no Transfer stop rows come
        // between them.
        assertEquals("Train header", stopRow(items.getChildAt(5)));
        assertEquals("Riverside first", stopRow(items.getChildAt(6)));
        assertEquals("Stadium last", stopRow(items.getChildAt(7)));
    }
}
