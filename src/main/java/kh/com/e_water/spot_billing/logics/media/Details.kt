/*
 * Holds one numeric value tied to a water quality id and a parameter id.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

/**
 * This is not a data class, so two instances are equal only by reference.
 */
class Details(
    val id: Long,
    val rowDate: Date,
    val createdBy: String,
    val active: Boolean,
    val waterQualityId: Long,
    val parameterId: Long,
    val value: Double
)
