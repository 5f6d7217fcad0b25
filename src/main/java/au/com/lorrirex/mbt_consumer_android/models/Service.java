/*
 * Serializable service entry; every timing field, scheduled or estimated, is a String.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;

public class Service implements Serializable {
    public String estimatedTimeUntil;
    public String finalCountdown;
    public String scheduledTime;
    public String title;
}
