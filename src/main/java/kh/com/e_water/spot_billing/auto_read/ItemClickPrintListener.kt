/*
 * Click callback that also says whether the tap asked for printing.
 */
package kh.com.e_water.spot_billing.auto_read

interface ItemClickPrintListener<T> {
    fun onItemClick(item: T,isPrint:Boolean)
}
