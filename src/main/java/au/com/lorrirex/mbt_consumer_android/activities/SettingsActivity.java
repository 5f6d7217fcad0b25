/*
 * Runs the settings screen: choosing the default home screen, clearing all favourite stops, asking
 * for a route refresh, and showing the app version. The favourite stops source is opened in
 * onCreate and closed in onDestroy, and afterViews wires click handlers onto the injected views.
 * Other screens hear about changes through EventBus. Clearing favourites posts a plain event. A
 * refresh posts a sticky event, which is kept for subscribers that register after it is sent. Two
 * small helpers build the list and confirm dialogs.
 */
package au.com.lorrirex.mbt_consumer_android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.AppPreferences_;
import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.database.FavouriteStopsDataSource;
import au.com.lorrirex.mbt_consumer_android.models.RefreshFavouriteStopsEvent;
import au.com.lorrirex.mbt_consumer_android.models.RefreshRoutesEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.settings_activity)
public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Pref
    AppPreferences_ prefs;

    @ViewById
    TextView defaultHomeScreen;
    @ViewById
    LinearLayout refreshRoutes;
    @ViewById
    TextView versionText;
    @ViewById
    LinearLayout homeScreenLayout;
    @ViewById
    LinearLayout clearFavourites;

    FavouriteStopsDataSource favouriteStopsDataSource;

    /**
     * The saved defaultHomeScreenIndex preference is a position in this list, so reordering the
     * entries changes what a stored index means.
     */
    List<String> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        favouriteStopsDataSource = new FavouriteStopsDataSource(this, getString(R.string.app_database),
                Integer.parseInt(getString(R.string.database_version)));

        favouriteStopsDataSource.open();
    }

    @Override
    protected void onDestroy() {
        favouriteStopsDataSource.close();
        super.onDestroy();
    }

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pages = Arrays.asList(getString(R.string.my_favourites), getString(R.string.near_me), getString(R.string.route_maps));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, pages);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Expects the stored index to lie between 0 and 2, the positions of the three pages.
        defaultHomeScreen.setText(pages.get(prefs.defaultHomeScreenIndex().get()));

        homeScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog passes the tapped item's position as i, and it is stored unchanged.
                // For example, choosing the second entry stores 1.
                showListDialog(R.string.set_default_home_screen, pages.toArray(new CharSequence[pages.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // apply() writes the preference in the background, and the label is
                        // updated right away without waiting for it.
                        prefs.edit().defaultHomeScreenIndex().put(i).apply();
                        defaultHomeScreen.setText(pages.get(i));
                        dialogInterface.dismiss();
                    }
                });
            }
        });

        clearFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showConfirmDialog(
                    R.string.clear_favourites,
                    R.string.clear_favourites_message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletes first and then posts the event, so screens that reload on it
                            // see the emptied table. AlertDialog closes itself after a button tap.
                            favouriteStopsDataSource.deleteAllFavouritedStops();
                            EventBus.getDefault().post(new RefreshFavouriteStopsEvent());
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }
                );
            }
        });

        refreshRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticky, so a screen that subscribes only after this one closes still receives
                // the request. The screen then returns at once.
                EventBus.getDefault().postSticky(new RefreshRoutesEvent());
                onBackPressed();
            }
        });

        // Reads versionName from the package manager. If the package cannot be found, the error is
        // logged and a not-available text is shown instead.
        try {
            versionText.setText(getPackageManager().getPackageInfo(getPackageName(),0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            versionText.setText(R.string.not_available);
        }
    }

    /**
     * Cancelable, so back or an outside tap closes the dialog without calling the listener.
     */
    void showListDialog( int title, CharSequence[] list, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder
            .setTitle(title)
            .setCancelable(true)
            .setItems(list, onClickListener);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Yes is the positive button and No the negative one. Cancelling with back calls neither
     * listener.
     */
    void showConfirmDialog( int title, int message, DialogInterface.OnClickListener onYes,
                            DialogInterface.OnClickListener onNo) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder
            .setTitle(title)
            .setMessage(message)
                .setCancelable(true)
            .setPositiveButton(R.string.yes, onYes)
                .setNegativeButton(R.string.no, onNo);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

}
