/*
 * Fills a RecyclerView with InvoiceDetail rows. onCreateViewHolder inflates invoice_detail_item,
 * and ViewHolder looks up its four text views once. onBindViewHolder fills them from the detail at
 * that position, formatting money in the invoice's currency. The invoice_item_id decides how the
 * quantity, price and amount columns are filled. Replacing the invoiceDetails var does not by
 * itself refresh the list.
 */
package kh.com.e_water.spot_billing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kh.com.e_water.spot_billing.logics.formatNumber
import kh.com.e_water.spot_billing.logics.formatStringCurrency
import kh.com.e_water.spot_billing.logics.formatUsage
import kh.com.e_water.spot_billing.models.InvoiceDetail

class InvoiceDetailRecyclerAdapter(var invoiceDetails: List<InvoiceDetail>) : RecyclerView.Adapter<InvoiceDetailRecyclerAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position stays within invoiceDetails because getItemCount reports its size.
        val detail = invoiceDetails[position]
        holder.txtItem?.text = detail.charge_description
        holder.txtAmount?.text = formatStringCurrency(detail.amount, detail.invoice.currency)

        // Only id 0 shows a quantity; its price shows as a number with % when is_price_percentage
        // is set, and as currency otherwise.
        if (detail.invoice_item_id == 0L) {
            // Water Charge Usage
            holder.txtQty?.text = formatUsage(detail.usage)
            holder.txtPrice?.text =
                    if (detail.is_price_percentage)
                        "${formatNumber(detail.price)}%"
                    else
                        "${
                            formatStringCurrency(
                                    detail.price,
                                    detail.invoice.currency
                            )
                        }"
        } else if (detail.invoice_item_id == -1L) {
            // For -1 the currency amount set above is overwritten with the negated usage; for
            // example, usage 5 is shown through formatUsage(-5).
            holder.txtQty?.text = ""
            holder.txtPrice?.text = ""
            holder.txtAmount?.text = formatUsage(-1 * detail.usage)

        } else if (detail.invoice_item_id == -2L) {
            // For -2 and any other id the quantity is blank, the price is shown as a percent or as
            // currency, and the currency amount is kept.
            holder.txtQty?.text = ""
            holder.txtPrice?.text = if (detail.is_price_percentage)
                "${formatNumber(detail.price)}%"
            else
                "${formatStringCurrency(detail.price, detail.invoice.currency)}"
        } else {
            holder.txtQty?.text = ""
            holder.txtPrice?.text = if (detail.is_price_percentage)
                "${formatNumber(detail.price)}%"
            else
                "${formatStringCurrency(detail.price, detail.invoice.currency)}"
        }
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself; parent is still passed
     * so the row's layout params are resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.invoice_detail_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return invoiceDetails.size
    }

    /**
     * The fields are nullable, and binding uses ?. so that a view id absent from the layout is
     * skipped rather than failing.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtItem: TextView? = view.findViewById(R.id.txtItem)
        var txtQty: TextView? = view.findViewById(R.id.txtQty)
        var txtPrice: TextView? = view.findViewById(R.id.txtPrice)
        var txtAmount: TextView? = view.findViewById(R.id.txtAmount)


    }
}
