/*
 * Groups one water pressure reading with its creator, branch, water type, coordinates, station
 * flag, meter code and area.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

class AddWaterPressureBody(
    val createdDate: Date,
    val createdBy: String,
    val branchCode: String,
    val waterType: String,
    val latitude: Double,
    val longitude: Double,
    val isStation: Boolean,
    val meterCode: String,
    val area: String,
    val waterPressureValue: Double,
)
