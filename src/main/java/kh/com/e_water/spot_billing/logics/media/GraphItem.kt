/*
 * Immutable record pairing minimum and maximum bounds with clean and raw water values and row
 * metadata.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

data class GraphItem(
    val minimum: Double,
    val maximum: Double,
    val cleanWater: Double,
    val rawWater: Double,
    val id: Long,
    val rowDate: Date,
    val createdBy: String,
    val active: Boolean
)
