/*
 * Body for the upload call, wrapping the RootDb data with destination and override flags.
 */
package kh.com.e_water.spot_billing.rest

import com.google.gson.annotations.Expose
import kh.com.e_water.spot_billing.models.RootDb

class RequestUpload(@Expose var destination_id : String, @Expose var override_last : Boolean, @Expose var data : RootDb){
}
