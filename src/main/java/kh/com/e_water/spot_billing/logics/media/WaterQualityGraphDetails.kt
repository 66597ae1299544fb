/*
 * Ties a row date and area to a list of ParameterDetails.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

data class WaterQualityGraphDetails (
    val rowDate: Date,
    val area: String,
    val waterQualityParameterDetails: List<ParameterDetails>
)
