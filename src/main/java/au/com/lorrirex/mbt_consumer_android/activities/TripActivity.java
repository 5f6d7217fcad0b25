/*
 * Lists a trip as rows from top to bottom, titled with the destinationTitle extra. Each segment
 * gets a header row showing its type. A segment that is not a transfer is followed by one row per
 * stop, marked first, middle or last so the row can draw its place on the line. The home button
 * closes the screen.
 */
package au.com.lorrirex.mbt_consumer_android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.models.Segment;
import au.com.lorrirex.mbt_consumer_android.models.Trip;
import au.com.lorrirex.mbt_consumer_android.views.StopItemView;
import au.com.lorrirex.mbt_consumer_android.views.StopItemView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.trip_activity)
public class TripActivity extends FragmentActivity {


    @ViewById
    LinearLayout itemList;

    @Extra
    String destinationTitle;

    @Extra
    Trip trip;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The up arrow this shows is handled by homeSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @AfterViews
    void displayData() {

        setTitle(destinationTitle);

        for(int i=0; i<trip.segments.size();i++) {
            Segment segment = trip.segments.get(i);
            // A transfer segment gets only its header row; its stops are not listed.
            if (segment.type.equalsIgnoreCase("transfer")) {

                StopItemView headerItemView = StopItemView_.build(this);
                ((TextView) headerItemView.findViewById(R.id.stopName)).setText(segment.type);

                itemList.addView(headerItemView);

            } else {
                StopItemView headerItemView = StopItemView_.build(this);
                ((TextView) headerItemView.findViewById(R.id.stopName)).setText(segment.type);

                itemList.addView(headerItemView);

                for (int j = 0; j < segment.stops.size(); j++) {

                    // With three stops the levels run first, middle, last. A single stop has j ==
                    // 0, so it is marked first.
                    String stopLevel = "middle";
                    if (j == 0 || j == segment.stops.size() - 1) {
                        stopLevel = j == 0 ? "first" : "last";
                    }

                    StopItemView itemView = StopItemView_.build(this);
                    // Every stop row uses the primary colour and passes false for the last flag.
                    itemView.bindStop(segment.stops.get(j).title, stopLevel, getResources().getColor(R.color.colorPrimary), false);

                    itemList.addView(itemView);
                }
            }
        }

    }

    @OptionsItem
    void homeSelected() {
        finish();
    }

}
