/*
 * Declares the Retrofit REST endpoints: an asynchronous fetch of all routes with an expand query,
 * and a waypoint's incoming services, offered both as a blocking call that returns the list and as
 * a callback variant.
 */
package au.com.lorrirex.mbt_consumer_android.models;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

public interface API {
	@GET("/routes")
	@Headers("Content-Type:application/json; charset=UTF-8")
	void fetchAllRoutes(
			@Query("expand") String expand, Callback<List<Route>> callback);

    @GET("/waypoints/{id}/incoming_services")
    List<IncomingService> fetchIncomingServiceForWaypoint(@Path("id") String id);

    @GET("/waypoints/{id}/incoming_services")
    void fetchIncomingServiceForWaypoint(@Path("id") String id,
                                  Callback<List<IncomingService>> callback);
}
