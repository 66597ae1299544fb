/*
 * Filter for sent data, each status holding a numeric code.
 */
package kh.com.e_water.spot_billing

enum class SendDataStatus(val value: Long) {
    ALL(0),
    SENT(1),
    PENDING(2)
}
