/*
 * Stand-in for the Google Maps renderer: what a marker shows, kept as given.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public BitmapDescriptor icon;
    public LatLng position;
    public String title;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
