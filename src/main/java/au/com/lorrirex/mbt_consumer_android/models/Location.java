/*
 * Serializable latitude and longitude held as whole-number longs, unlike Position.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;

public class Location implements Serializable {

    public long latitude;
    public long longitude;
}
