/*
 * List row showing a route as "code - name" beside a colour swatch chosen from the first character
 * of the code.
 */
package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.models.Route;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.route_list_item_view)
public class RouteListItemView extends LinearLayout {

    @ViewById
    TextView routeName;
    @ViewById
    TextView colour;

    public RouteListItemView(Context context) {
        super(context);
    }

    public void bind(Route route) {
        // A null route leaves the row's current text and colour untouched.
        if (route != null) {
            // e.g. code "E1" with name "Main" displays as "E1 - Main".
            routeName.setText(String.format("%s - %s", route.code, route.name));

            // Needs a non-empty code: charAt(0) throws on an empty string.
            switch (route.code.charAt(0)) {
                case 'E':
                    colour.setBackgroundColor(getResources().getColor(R.color.e_route));
                    break;
                case 'B':
                    // Among B codes, "BET2" takes bet_route while "B5" takes b_route.
                    colour.setBackgroundColor(getResources().getColor(route.code.contains("BET") ? R.color.bet_route : R.color.b_route));
                    break;
                case 'T':
                    colour.setBackgroundColor(getResources().getColor(R.color.t_route));
                    break;
                case 'U':
                    colour.setBackgroundColor(getResources().getColor(R.color.u_route));
                    break;
                // Other first letters are coloured only if "BET" appears later, e.g. "XBET";
                // otherwise the swatch keeps whatever background it had.
                default:
                    if (route.code.contains("BET")) {
                        colour.setBackgroundColor(getResources().getColor(R.color.bet_route));
                    }
                    break;
            }
        }
    }
}
