/*
 * Serializable route with id, code, name, type, an encoded polyline string and its stop waypoints.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;
import java.util.List;

public class Route implements Serializable {

    public String id;
    public String name;
    public String code;
    public String type;
    public String polyline_encoded;
    public List<Waypoint> stop_waypoints;
}
