/*
 * Empty marker class with no fields; only its type matters.
 */
package au.com.lorrirex.mbt_consumer_android.models;

public class RefreshStopsEvent {
}
