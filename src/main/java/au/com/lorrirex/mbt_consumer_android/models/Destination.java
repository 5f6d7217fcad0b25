/*
 * Serializable holder pairing a destination title with its trips.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;
import java.util.List;

public class Destination implements Serializable {

    public List<Trip> trips;
    public String title;
}
