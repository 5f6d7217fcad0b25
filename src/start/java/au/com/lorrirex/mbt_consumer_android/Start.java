/*
 * main passes the coordinates through system properties, because JUnitCore creates the test
 * instance itself. It then runs Screen, prints failure traces and exits with 0 or 1. Screen starts
 * the server, boots MainActivity_, feeds in a fix, and waits until no tab is blank or still
 * loading before printing the toolbar and each tab. textOf flattens a view tree into one line per
 * row of leaf views.
 */
package au.com.lorrirex.mbt_consumer_android;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.activities.MainActivity_;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: serves the web API stand-in on this machine, boots the launcher under Robolectric
 * (the Android host), gives it a location fix and prints what the screen shows.
 * Arguments: latitude longitude.
 */
public class Start {

    public static void main(String[] args) {
        // Fewer than two arguments make this throw ArrayIndexOutOfBoundsException.
        System.setProperty("start.latitude", args[0]);
        System.setProperty("start.longitude", args[1]);
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void show() throws Exception {
            TransportAppApplication app = (TransportAppApplication) RuntimeEnvironment.getApplication();
            // The server exists before the activity, so the first route fetch can reach it, and
            // the finally block stops it even when the test fails.
            ApiServer api = new ApiServer(app.getString(R.string.api_endpoint));
            try {
                // setup() takes the activity through create, start and resume. By then initViews
                // has run, and location updates are requested from each enabled provider.
                MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
                giveLocation(Double.parseDouble(System.getProperty("start.latitude")),
                        Double.parseDouble(System.getProperty("start.longitude")));
                TabHost tabHost = activity.findViewById(android.R.id.tabhost);
                ViewGroup tabs = tabHost.getTabContentView();
                // A tab whose text is empty or contains "..." (a spinner still turning) is not
                // ready yet. If ten seconds pass, waitFor returns anyway and whatever is shown
                // gets printed.
                waitFor(() -> {
                    for (int i = 0; i < tabs.getChildCount(); i++) {
                        String text = textOf(tabs.getChildAt(i));
                        if (text.isEmpty() || text.contains("...")) {
                            return false;
                        }
                    }
                    return true;
                });

                Toolbar toolbar = activity.findViewById(R.id.toolbar);
                StringBuilder bar = new StringBuilder("[toolbar] " + toolbar.getTitle());
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    bar.append(" | ").append(toolbar.getMenu().getItem(i).getTitle());
                }
                System.out.println(bar);
                // The tab opened at start is recorded before the loop switches tabs, so it can be
                // marked.
                int opened = tabHost.getCurrentTab();
                for (int i = 0; i < tabs.getChildCount(); i++) {
                    tabHost.setCurrentTab(i);
                    // Idling after each switch runs the work the tab change posted, before the
                    // tab's text is read.
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("\n[tab] " + tabHost.getCurrentTabTag() + (i == opened ? " (opened on)" : ""));
                    System.out.print(textOf(tabHost.getCurrentView()));
                }
            } finally {
                api.stop();
            }
        }
    }

    /**
     * A fix from the device's location provider, as a device would give it.
     */
    public static void giveLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // The simulated fix reaches the listeners registered with the location manager. Idling the
        // main looper then runs the work they posted.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10000);
    }

    /**
     * Each pass idles the main looper so that posted callbacks run, then sleeps 20 ms so
     * background threads can progress. On timeout it returns without failing, so callers must
     * check the condition again themselves.
     */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The text that the view's shown children show: a line per row, a row being a group of
     * plain views; a row's spinner that still turns shows as "...".
     */
    public static String textOf(View view) {
        // The view must be a ViewGroup, or the cast throws ClassCastException.
        StringBuilder text = new StringBuilder();
        for (View child : children((ViewGroup) view)) {
            appendText(child, text);
        }
        return text.toString();
    }

    private static void appendText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A group that holds another group is descended into. A group of leaf views becomes one
        // row.
        if (view instanceof ViewGroup && !isRow((ViewGroup) view)) {
            text.append(textOf(view));
            return;
        }
        StringBuilder line = new StringBuilder();
        // A visible leaf outside any row forms a one-item row of its own.
        for (View leaf : view instanceof ViewGroup ? children((ViewGroup) view) : new View[] { view }) {
            if (leaf.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (leaf instanceof TextView) {
                line.append(((TextView) leaf).getText()).append("  ");
            } else if (leaf instanceof ProgressBar && leaf.getId() == R.id.progressBar) {
                line.append("...  ");
            }
        }
        // The trailing two spaces are trimmed, and rows without text are dropped. For example,
        // "Central Station" and "45 m" give "Central Station  45 m" plus a newline.
        if (line.toString().trim().length() > 0) {
            text.append(line.toString().trim()).append('\n');
        }
    }

    private static boolean isRow(ViewGroup group) {
        for (View child : children(group)) {
            if (child instanceof ViewGroup) {
                return false;
            }
        }
        return true;
    }

    private static View[] children(ViewGroup group) {
        View[] children = new View[group.getChildCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = group.getChildAt(i);
        }
        return children;
    }
}
