/*
 * Immutable customer billing record that combines location, meter, collection status, usage
 * history and the current invoice in one value.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

/**
 * Every property is non-null, so building one needs both dates, the history list and the invoice.
 */
data class CustomerModel(

    val address: String,
    val ampere: String,
    val area: String,
    val box: String,
    val collected_date: Date,
    val customer_code: String,
    val customer_id: Long,
    val customer_name: String,
    val id: Long,
    val invoice_customer_id: Long,
    val is_collected: Boolean,
    val meter_code: String,
    val pole: String,
    val price_id: Long,
    val usage_customer_id: Long,
    val history_usage: List<HistoryUsageModel>,
    val invoice: InvoiceModel,
    val statusId: Long,
    val statusName: String,
    val type: String,
    val lastCollectUsageDate: Date,
    val phone: String,




    )
