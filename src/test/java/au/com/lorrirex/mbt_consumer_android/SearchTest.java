/*
 * Drives a search from the main screen's toolbar. Submitting "Beach" in the SearchView must open
 * SearchableActivity_, which shows the term, one matching stop and one matching route, and each
 * result row must open the stop or route details screen.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.RouteDetailsActivity_;
import au.com.lorrirex.mbt_consumer_android.activities.SearchableActivity_;
import au.com.lorrirex.mbt_consumer_android.activities.StopDetailsActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SearchTest extends AppTest {

    @Test
    public void theToolbarsSearchListsMatchingStopsAndRoutesThatOpenTheirDetails() throws Exception {
        Toolbar toolbar = launch().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query rather than only filling the field. The submission is
        // what starts the results screen.
        search.setQuery("Beach", true);

        SearchableActivity_ results = next(SearchableActivity_.class);
        assertEquals("Beach", ((TextView) results.findViewById(R.id.searchTerm)).getText().toString());
        LinearLayout stops = results.findViewById(R.id.stopsList);
        LinearLayout routes = results.findViewById(R.id.routesList);
        // Only one stop and one route match "Beach"; each list's text is a single row.
        assertEquals("Beach\n", Start.textOf(stops));
        assertEquals("60BET - Beach Express\n", Start.textOf(routes));

        stops.getChildAt(0).performClick();
        StopDetailsActivity_ stop = next(StopDetailsActivity_.class);
        assertEquals("Beach", ((TextView) stop.findViewById(R.id.stopName)).getText().toString());
        // The route row is clicked on the results screen after the stop screen was opened, which
        // checks that the results screen still responds.
        routes.getChildAt(0).performClick();
        RouteDetailsActivity_ route = next(RouteDetailsActivity_.class);
        assertEquals("60BET - Beach Express", ((TextView) route.findViewById(R.id.routeLabel)).getText().toString());
    }
}
