package au.com.lorrirex.mbt_consumer_android;

import android.content.Context;
import android.location.Location;

import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import java.util.List;
import java.util.Locale;

/**
 * Text and colours shared by the screens.
 */
public class MBTUtils {

    /**
     * The same colour per code as the strip in RouteListItemView; other codes get the default.
     */
    public static int getRouteColour(Context context, String code) {
        int colour = R.color.default_route;
        switch (code.charAt(0)) {
            case 'E':
                colour = R.color.e_route;
                break;
            case 'B':
                colour = code.contains("BET") ? R.color.bet_route : R.color.b_route;
                break;
            case 'T':
                colour = R.color.t_route;
                break;
            case 'U':
                colour = R.color.u_route;
                break;
            default:
                if (code.contains("BET")) {
                    colour = R.color.bet_route;
                }
                break;
        }
        return context.getResources().getColor(colour);
    }

    /**
     * The code and where the route goes, its last stop, e.g. "E1 to Central"; the code alone
     * without stops.
     */
    public static String getFormattedRouteName(String code, List<Waypoint> waypoints) {
        if (waypoints == null || waypoints.isEmpty()) {
            return code;
        }
        return String.format("%s to %s", code, waypoints.get(waypoints.size() - 1).name);
    }

    /**
     * time_away is in minutes, as the web API gives it; null when the API leaves it out.
     */
    public static String timeAwayString(Float time_away) {
        if (time_away == null) {
            return "-";
        }
        return String.format(Locale.US, "%d min", Math.round(time_away));
    }

    /**
     * Empty while no location is known.
     */
    public static String busStopDistance(Location location, Waypoint waypoint) {
        if (location == null) {
            return "";
        }
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                waypoint.position.latitude, waypoint.position.longitude, results);
        if (results[0] < 1000) {
            return String.format(Locale.US, "%d m", Math.round(results[0]));
        }
        return String.format(Locale.US, "%.1f km", results[0] / 1000);
    }
}
