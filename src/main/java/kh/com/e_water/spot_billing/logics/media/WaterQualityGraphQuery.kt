/*
 * Holds branch code, parameter id and date range; not a data class, so instances compare by
 * identity.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

class WaterQualityGraphQuery(
    val branchCode: String,
    val parameterId: Long,
    val startDate: Date,
    val endDate: Date
)
