/*
 * Serializable holder grouping favourite stops with favourite destinations.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;
import java.util.List;

public class Favourites implements Serializable {

    public List<Stop> stops;
    public List<Destination> destinations;

}
