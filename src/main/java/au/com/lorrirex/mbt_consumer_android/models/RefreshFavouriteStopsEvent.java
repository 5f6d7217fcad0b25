/*
 * Empty marker class; an instance carries nothing beyond its type.
 */
package au.com.lorrirex.mbt_consumer_android.models;

public class RefreshFavouriteStopsEvent {
}
