package au.com.lorrirex.mbt_consumer_android;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AppPreferences {

    /**
     * A position in Settings' list of home screens: My Favourites, Near Me, Route Maps.
     */
    @DefaultInt(0)
    int defaultHomeScreenIndex();
}
