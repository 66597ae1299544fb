/*
 * Immutable water quality record with a meter code, area, water type and attention flag.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

/**
 * As a data class, its equality compares all nine properties.
 */
data class GetWaterQuality(
    val id: Long,
    val rowDate: Date,
    val createdBy: String,
    val active: Boolean,
    val isStation: Boolean,
    val meterCode: String,
    val area: String,
    val waterType: String,
    val attention: Boolean
)
