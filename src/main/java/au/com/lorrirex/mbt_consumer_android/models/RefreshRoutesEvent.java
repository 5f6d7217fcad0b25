/*
 * Field-less marker class whose type alone is the whole message.
 */
package au.com.lorrirex.mbt_consumer_android.models;

public class RefreshRoutesEvent {
}
