package kh.com.e_water.spot_billing.logics

/**
 * Callback that receives the result of a database operation.
 */
interface IDbResponse<T> {
    // T is any data type you want
    fun onDbFinish(result: T)
}
