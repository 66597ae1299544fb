/*
 * Immutable record of one parameter value with its names, unit and standard-value display text.
 */
package kh.com.e_water.spot_billing.logics.media

data class ParameterDetails(
    val id: Long,
    val parameter: String,
    val value: Double,
    val nameEng: String,
    val nameKhr: String,
    val unit: String,
    val standardValueDisplay: String
)
