/*
 * Bundles the lists that Gson maps to and from one JSON object, with each list keyed by its
 * property name. Snake_case names such as price_detail serve directly as those JSON keys.
 */
package kh.com.e_water.spot_billing.models

import com.google.gson.annotations.Expose

class RootDb (
    @Expose var customer: List<Customer>,
    @Expose var price: List<Price>,
    @Expose var price_detail: List<PriceDetail>,
    @Expose var extra_charge: List<PriceExtraCharge>,
    @Expose var currency: List<Currency>,
    @Expose var usage_history: List<HistoryUsage>,
    @Expose var discount: List<Discount>,
    @Expose var invoice: List<Invoice>,
    @Expose var block_unblock: List<UnBlockCustomer>,
    @Expose(serialize = false) var invoice_detail: List<InvoiceDetail>,
    @Expose var company: List<Company>,
    @Expose var customer_service_charge: List<CustomerServiceCharge>
)
