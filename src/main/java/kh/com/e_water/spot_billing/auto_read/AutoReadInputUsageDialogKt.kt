@file:JvmName("AutoReadInputUsageDialogKt")

package kh.com.e_water.spot_billing.auto_read

/**
 * Argument key names visible only within this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
