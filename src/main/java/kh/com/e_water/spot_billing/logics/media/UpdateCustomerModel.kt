/*
 * Immutable record pairing branch and customer codes with coordinates and water pressure.
 */
package kh.com.e_water.spot_billing.logics.media

data class UpdateCustomerModel(
    val branchCode: String,
    val customerCode: String,
    val latitude: Double,
    val longitude: Double,
    val waterPressure: Float
)
