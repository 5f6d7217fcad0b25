/*
 * Serializable trip made up of a list of segments.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;
import java.util.List;

public class Trip implements Serializable {

    public List<Segment> segments;
}
