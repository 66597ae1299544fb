/*
 * Single-method callback that hands a finished result of type T back.
 */
package kh.com.e_water.spot_billing.rest

interface IRestResponse<T> {
    fun onFinish(result : T)
}
