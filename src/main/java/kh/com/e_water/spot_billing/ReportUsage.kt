/*
 * Three report kinds, each tied to a fixed integer code in value.
 */
package kh.com.e_water.spot_billing

enum class ReportUsage(val value: Int) {
    REPORT_USAGE(1),
    REPORT_SENT_EWATER(2),
    REPORT_SENT_BANK(3);
}
