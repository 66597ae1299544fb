/*
 * Body for the activate call; Gson serializes only these @Expose fields.
 */
package kh.com.e_water.spot_billing.rest

import com.google.gson.annotations.Expose

class RequestActivate(@Expose var database_access_key: String, @Expose var device_name: String, @Expose var device_serial : String){
}
