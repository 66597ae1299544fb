/*
 * Callback carrying no result, for signalling that an asynchronous job has finished.
 */
package kh.com.e_water.spot_billing.logics

interface IAsyncResponse {
    fun processFinish()
}
