/*
 * Callback that receives one update per item and a final call with the whole printed list.
 */
package kh.com.e_water.spot_billing.print_manager

interface PrintingCallback<T> {
  fun onPrinted(items: List<T>)
  fun onPrintedUpdate(item: T)
}
