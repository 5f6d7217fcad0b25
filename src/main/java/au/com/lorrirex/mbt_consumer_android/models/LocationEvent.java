/*
 * Carries an Android platform location, not this package's own Location model.
 */
package au.com.lorrirex.mbt_consumer_android.models;

public class LocationEvent {

    public android.location.Location location;

    public LocationEvent(android.location.Location location) {
        this.location = location;
    }

}
