/*
 * Result of the activate call, holding the ids that later sync paths need.
 */
package kh.com.e_water.spot_billing.rest

import com.google.gson.annotations.Expose

class ResponseActivate(@Expose var application_id: String, @Expose var database_id: String, @Expose var device_id: String, @Expose var id: String) {
}
