/*
 * Response to the serialInfo call, holding the id, name and serial.
 */
package kh.com.e_water.spot_billing.rest

import com.google.gson.annotations.Expose

class ResponseSerialInfo(@Expose var id: String, @Expose var name: String, @Expose var serial: String) {
}
