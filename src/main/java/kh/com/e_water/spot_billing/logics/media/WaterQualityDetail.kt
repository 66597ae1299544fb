/*
 * Immutable record tied to a branch by id and code, with coordinates, station flag, meter code and
 * a list of Details.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

data class WaterQualityDetail (
    val id: Long,
    val rowDate: Date,
    val createdBy: String,
    val active: Boolean,
    val branchId: Long,
    val branchCode: String,
    val waterType: String,
    val latitude: Double,
    val longitude: Double,
    val isStation: Boolean,
    val meterCode: String,
    val area: String,
    val createdDate: Date,
    val details: List<Details>
)
