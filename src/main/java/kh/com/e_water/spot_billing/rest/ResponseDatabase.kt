/*
 * One database entry in the list returned by the database call.
 */
package kh.com.e_water.spot_billing.rest

import com.google.gson.annotations.Expose

class ResponseDatabase(@Expose var id: String, @Expose var code: String, @Expose var name: String) {
}
