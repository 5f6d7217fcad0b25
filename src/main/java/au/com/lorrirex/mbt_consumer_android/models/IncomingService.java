/*
 * Serializable incoming-service record; RouteItemView matches route_id against Route.id and
 * formats time_away.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.io.Serializable;

public class IncomingService implements Serializable {

    public String route_id;
    public Float time_away;
    public Float distance_away;
}
