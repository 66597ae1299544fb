/*
 * Immutable record of a meter code with coordinates and water pressure.
 */
package kh.com.e_water.spot_billing.logics.media

data class InvoiceModel(
    val latitude: Double,
    val longitude: Double,
    val meter_code: String,
    val water_pressure: Float
)
