/*
 * Holds one numeric value for a parameter id; the id may be null.
 */
package kh.com.e_water.spot_billing.logics.media

class AddDetails(
    val id: Long?, val parameterId: Long, val value: Double
)
