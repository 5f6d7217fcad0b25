/*
 * Serializable stop with a title, type, Location and its Service entries.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;
import java.util.List;

public class Stop implements Serializable {

    public String title;

    public Location location;

    public List<Service> services;

    public String type;
}
