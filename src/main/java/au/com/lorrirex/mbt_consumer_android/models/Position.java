/*
 * Serializable latitude and longitude as nullable Doubles, used for Waypoint.position.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;

public class Position implements Serializable {

    public Double latitude;
    public Double longitude;
}
