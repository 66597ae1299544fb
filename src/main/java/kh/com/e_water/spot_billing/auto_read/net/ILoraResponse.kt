/*
 * Defines the callback a batch meter read uses to report each updated item, the full result list,
 * or a cancellation message.
 */
package kh.com.e_water.spot_billing.auto_read.net

interface ILoraResponse<T> {
    fun onFinish(result: List<T>)
    fun onUpdated(result: T)
    fun onCancel(msg: String)
}
