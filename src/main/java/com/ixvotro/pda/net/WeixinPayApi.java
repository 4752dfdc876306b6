/*
 * Retrofit interface with two endpoints: postCheck posts a prepared request body, and queryCheck
 * sends a uuid query parameter and returns a QueryPayResponse.
 */
package com.ixvotro.pda.net;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WeixinPayApi {
	@POST("/wx/mobile_pre_check/")
	Call<WeixinPayResponse> postCheck(@Body RequestBody data);
	
	@GET("/wx/mobile_query_check/")
	Call<QueryPayResponse> queryCheck(@Query("uuid") String post);
}
