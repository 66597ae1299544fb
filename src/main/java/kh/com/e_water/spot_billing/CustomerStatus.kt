/*
 * Maps the stored numeric status codes 1 to 5 to named states; fromInt returns null for any other
 * code.
 */
package kh.com.e_water.spot_billing

enum class CustomerStatus(val value: Long) {
    ACTIVE_TO_BE(1),
    ACTIVE(2),
    SUSPENSE(3),
    INACTIVE(4),
    DELETED(5);

    companion object {
        fun fromInt(value: Long) = values().firstOrNull { it.value == value }
    }
}
