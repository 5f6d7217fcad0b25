package au.com.lorrirex.mbt_consumer_android;

import android.app.Application;
import android.location.Location;

import au.com.lorrirex.mbt_consumer_android.models.API;

import org.androidannotations.annotations.EApplication;

import retrofit.RestAdapter;

@EApplication
public class TransportAppApplication extends Application {

    /**
     * The newest location fix, null until the first one arrives.
     */
    public Location lastKnownLocation;

    private API service;

    /**
     * The web API at the endpoint that the api_endpoint setting names.
     */
    public API getService() {
        if (service == null) {
            service = new RestAdapter.Builder().setEndpoint(getString(R.string.api_endpoint))
                    .build().create(API.class);
        }
        return service;
    }
}
