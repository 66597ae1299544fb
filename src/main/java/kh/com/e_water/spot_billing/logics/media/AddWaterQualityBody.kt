/*
 * Pairs a water quality record's date, creator, active flag, branch, location, meter and area with
 * its per-parameter values.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

class AddWaterQualityBody(
    val id: Long?,
    val rowDate: Date,
    val createdBy: String,
    val active: Boolean,
    val branchCode: String,
    val waterType: String,
    val latitude: Double,
    val longitude: Double,
    val isStation: Boolean,
    val meterCode: String,
    val area: String,
    val details: List<AddDetails>,
)
