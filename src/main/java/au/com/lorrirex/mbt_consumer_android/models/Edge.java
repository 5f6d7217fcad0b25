/*
 * Plain holder, not Serializable, joining a source and destination waypoint.
 */
package au.com.lorrirex.mbt_consumer_android.models;

public class Edge {

    public String id;
    public Waypoint source_waypoint;
    public Waypoint destination_waypoint;
}
