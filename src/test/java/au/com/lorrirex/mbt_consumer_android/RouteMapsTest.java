/*
 * Checks the route tab of the main screen: five rows, one per route name, each showing "code -
 * name" with a colour swatch from the route's colour resource. Tapping a row must open
 * RouteDetailsActivity_ labelled with that route.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.RouteDetailsActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RouteMapsTest extends AppTest {

    @Test
    public void listsARowPerRouteNameWithItsColourAndATapOpensItsDetails() throws Exception {
        ListView routes = launch().findViewById(R.id.routesList);
        assertEquals(5, routes.getAdapter().getCount());

        View beach = routes.getAdapter().getView(0, null, routes);
        assertEquals("60BET - Beach Express", ((TextView) beach.findViewById(R.id.routeName)).getText().toString());
        // The swatch's background must be a ColorDrawable, otherwise this cast fails before the
        // colour is compared.
        assertEquals(app.getResources().getColor(R.color.bet_route),
                ((ColorDrawable) beach.findViewById(R.id.colour).getBackground()).getColor());
        View city = routes.getAdapter().getView(2, null, routes);
        assertEquals("E1 - City Express", ((TextView) city.findViewById(R.id.routeName)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.e_route),
                ((ColorDrawable) city.findViewById(R.id.colour).getBackground()).getColor());

        // The click goes to the view rendered with a null convertView above, so the row's own
        // click handling is tested, not the list's.
        city.performClick();
        RouteDetailsActivity_ details = next(RouteDetailsActivity_.class);
        assertEquals("E1 - City Express", ((TextView) details.findViewById(R.id.routeLabel)).getText().toString());
    }
}
