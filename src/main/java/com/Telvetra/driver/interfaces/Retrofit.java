/*
 * Declares one asynchronous Retrofit POST to /json with latlng, sensor, language and key as query
 * parameters, returning the raw Response.
 */
package com.Telvetra.driver.interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.POST;
import retrofit.http.Query;

public interface Retrofit {

	@POST("/json")
	void Whereis(@Query("latlng") String latlng, @Query("sensor") String sensor, @Query("language") String language,
			@Query("key") String key, Callback<Response> callback);
}
