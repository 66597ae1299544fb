/*
 * Declares the Retrofit HTTP API for device activation and database sync, and builds the Retrofit
 * instance that backs it. Every endpoint path starts with api/v1/dv/{app_id}. Most paths also
 * carry the device_id and database or upload ids returned by earlier calls. newInstance returns a
 * configured Retrofit, and callers create this interface from it.
 */
package kh.com.e_water.spot_billing.rest

import androidx.preference.PreferenceManager
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.models.RootDb
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface IRestClient {
    @POST("api/v1/dv/{app_id}/activate")
    fun activate(@Body activate : RequestActivate, @Path("app_id") app_id : String) : Call<ResponseActivate>

    @GET("api/v1/dv/{app_id}/serial-info/{serial}")
    fun serialInfo(@Path("app_id") app_id: String, @Path("serial") serial : String) : Call<ResponseSerialInfo>

    @GET("api/v1/dv/{app_id}/{device_id}/databases")
    fun database(@Path("app_id") app_id: String, @Path("device_id") device_id : String) : Call<List<ResponseDatabase>>

    @POST("api/v1/dv/{app_id}/{device_id}/{database_id}/upload")
    fun upload(@Body data : RequestUpload, @Path("app_id") app_id: String, @Path("device_id") device_id: String, @Path("database_id") database_id: String) : Call<List<String>>

    @GET("api/v1/dv/{app_id}/{device_id}/{database_id}/pending-download")
    fun pendingDownload(@Path("app_id") app_id: String, @Path("device_id") device_id: String, @Path("database_id") database_id: String) : Call<List<String>>

    @GET("api/v1/dv/{app_id}/{device_id}/download/{upload_id}")
    fun download(@Path("app_id") app_id: String, @Path("device_id") device_id: String, @Path("upload_id") upload_id: String) : Call<RootDb>

    @POST("api/v1/dv/{app_id}/{device_id}/success/{upload_id}")
    fun success(@Path("app_id") app_id: String, @Path("device_id") device_id: String, @Path("upload_id") upload_id: String) : Call<Void>

    companion object {
        val APP_ID = "mb"

        fun newInstance() : Retrofit {
            // Since only @Expose fields are read or written, the request and response classes in
            // this package mark every field @Expose; dates use a day-month-year, 24-hour pattern.
            val gson = GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm:ss").excludeFieldsWithoutExposeAnnotation().create()

            val retrofit = Retrofit.Builder()
                .baseUrl(PreferenceManager.getDefaultSharedPreferences(App.mContext).getString(App.mContext.getString(R.string.pref_sync_url), null) ?: "http://api.example:50005/")
                .client(OkHttpClient.Builder().readTimeout(100, TimeUnit.MINUTES).connectTimeout(100, TimeUnit.MINUTES).build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
            // A fresh Retrofit is built on each call rather than cached.
            return retrofit
        }
    }
}
