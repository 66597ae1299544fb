/*
 * Declares the Retrofit endpoints for branches, water-quality parameters, lists, graphs and
 * details, customers, pushed customer logs and pressure lists, plus a factory for the Retrofit
 * client. Each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it. newInstance returns a Retrofit, so callers must create this interface from it
 * first.
 */
package kh.com.e_water.spot_billing.logics.media

import androidx.preference.PreferenceManager
import com.google.gson.GsonBuilder

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.models.Parameter

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IMediaAPILogic {

    /**
     * Paths that start with a slash replace any path in the base URL, while the "v1/..." paths are
     * appended to it, so both reach the same place only when the base URL is the host root.
     */
    @GET("/v1/Branch")
    fun getBranchByCode(@Query("BranchCode") branchCode: String): Call<WaterBranch>

    @GET("v1/WaterQuality/GetListParameter")
    fun getAllParameter(): Call<List<Parameter>>

    /**
     * Each list element becomes its own BranchCode parameter, and an empty list sends none.
     */
    @GET("v1/WaterQuality/GetWaterQualityList")
    fun getListWaterQuality(
        @Query("BranchCode") branchCode: List<String>,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("ParameterId") parameterId: Long,
    ): Call<ArrayList<GetWaterQuality>>

    companion object {
        // Builds a new client and rereads the URL preference on every call, so a changed setting
        // takes effect at the next instance; the stored URL must end with a slash or Retrofit
        // rejects it.
        fun newInstance(): Retrofit {
            // Dates use this pattern with no zone, so they are read and written in the device's
            // default time zone.
            val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()

            // Uses the built-in address only when no URL preference is stored.
            return Retrofit.Builder()
                .baseUrl(PreferenceManager.getDefaultSharedPreferences(App.mContext).getString(App.mContext.getString(R.string.pref_media_url), null) ?: "http://billing-api.example:60100/")
                .client(
                    OkHttpClient.Builder()
                        .readTimeout(10, TimeUnit.MINUTES)
                        .connectTimeout(15, TimeUnit.MINUTES)
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
    }

    @GET("/v1/WaterQuality/GetWaterQualityGraph")
    fun getWaterQualityGraphList(
        @Query("branchCode") branchCode: String,
        @Query("parameterId") parameterId: Long,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String
    ): Call<ArrayList<WaterQualityGraph>>

    @GET("/v1/Customer/GetCustomerList/{branchCode}")
    fun getCustomers(@Path("branchCode") branchCode: String): Call<List<CustomerModel>>

    /**
     * Sends the log list as the JSON body, with branch and device as query parameters.
     */
    @POST("/v1/Invoice/PushToB24")
    fun PushToB24(
        @Query("branchCode") branchCode: String,
        @Body body: List<CustomerLogic.TBL_LOG_CUSTOMER>,
        @Query("device") device: String
    ): Call<List<CustomerLogic.TBL_LOG_CUSTOMER>>

    @POST("/v1/WaterQuality/AddWaterQuality")
    fun setWaterQualities(@Body body: AddWaterQualityBody): Call<AddWaterQualityBody>

    @GET("/v1/WaterQuality/GetWaterQualityGraphDetails")
    fun getWaterQualityGraphDetails(
        @Query("branchCode") branchCode: String,
        @Query("parameterIds") parameterIds: List<Long>,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("hasRawWater") hasRawWater: Boolean,
    ): Call<ArrayList<WaterQualityGraphDetails>>

    @GET("v1/WaterQuality/{id}")
    fun getWaterQualityDetails(
        @Path("id") id: Long,
    ): Call<WaterQualityDetail>

    @DELETE("/v1/WaterQuality/{id}")
    fun deleteById(
        @Path("id") id: Long,
    ): Call<DeleteWaterQualityResponse>

    /**
     * Because the reply is typed Any, Gson returns plain maps, lists and numbers.
     */
    @POST("/v1/WaterQuality/AddWaterPressureList")
    fun addWaterPressureList(@Body body: List<AddWaterPressureBody>): Call<Any>
}
