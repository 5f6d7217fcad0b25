package au.com.lorrirex.mbt_consumer_android;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.TripActivity_;
import au.com.lorrirex.mbt_consumer_android.models.Segment;
import au.com.lorrirex.mbt_consumer_android.models.Stop;
import au.com.lorrirex.mbt_consumer_android.models.Trip;
import au.com.lorrirex.mbt_consumer_android.views.StopIconView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TripTest extends AppTest {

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

    /**
     * The row's text, and its stop icon's level, or "header" where it shows none.
     */
    private static String row(LinearLayout items, int i) {
        StopIconView icon = items.getChildAt(i).findViewById(R.id.iconView);
        return ((TextView) items.getChildAt(i).findViewById(R.id.stopName)).getText() + " "
                + (icon.getVisibility() == View.VISIBLE ? icon.stopLevel : "header");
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
        assertEquals(8, items.getChildCount());
        assertEquals("Bus header", row(items, 0));
        assertEquals("Central Station first", row(items, 1));
        assertEquals("Market Street middle", row(items, 2));
        assertEquals("Riverside last", row(items, 3));
        assertEquals("Transfer header", row(items, 4));
        assertEquals("Train header", row(items, 5));
        assertEquals("Riverside first", row(items, 6));
        assertEquals("Stadium last", row(items, 7));
    }
}
