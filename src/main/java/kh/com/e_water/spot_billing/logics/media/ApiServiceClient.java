/*
 * Retrofit endpoints for water quality parameters; each method returns a Call that does nothing
 * until it is executed or enqueued.
 */
package kh.com.e_water.spot_billing.logics.media;

import java.util.List;

import kh.com.e_water.spot_billing.models.Parameter;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiServiceClient {

    @GET("v1/WaterQuality/GetListParameter/")
    Call<List<Parameter>> getAll();


    @GET("v1/WaterQuality/GetDefault")
    Call<List<Parameter>> getDefaultParameter();

    /**
     * Requests the same path as getAll.
     */
    @GET("v1/WaterQuality/GetListParameter/")
    Call<List<Parameter>> getAllParameter();

    /**
     * Retrofit URL-encodes the name into this path segment.
     */
    @GET("v1/WaterQuality/{name}/GetParameterByName")
    Call<Parameter> findName(@Path("name") String name);

}
