/*
 * Serializable part of a Trip, holding a type and its stops.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;
import java.util.List;

public class Segment implements Serializable {

    public List<Stop> stops;
    public String type;
}
