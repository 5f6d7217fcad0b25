/*
 * Serializable point on a route with id, name, stop flag, route type and Position.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;

public class Waypoint implements Serializable {

    public String id;
    public String name;
    public Boolean stop;
    public String routeType;
    public Position position;

    /**
     * Leaves every field null, including the boxed stop flag.
     */
    public Waypoint() {
    }

    /**
     * Boxes the primitive stop; routeType is not set here and stays null.
     */
    public Waypoint(String id, String name, boolean stop, Position position) {
        this.id = id;
        this.name = name;
        this.stop = stop;
        this.position = position;
    }
}
