/*
 * Immutable monthly record of start and end readings, usage and pressure.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

data class HistoryUsageModel(
    val month: Date,
    val start: Double,
    val end: Double,
    val usage: Double,
    val pressure: Float
)
