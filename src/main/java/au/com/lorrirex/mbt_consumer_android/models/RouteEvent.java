/*
 * DetailedRouteItemView posts this with show true on expanding, false on collapsing.
 */
package au.com.lorrirex.mbt_consumer_android.models;

public class RouteEvent {

    public boolean show;
    public Route route;

    public RouteEvent(Route route, boolean show) {
        this.route = route;
        this.show = show;
    }

}
