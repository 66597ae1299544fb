/*
 * Uploads collected customer records to a remote service through a Retrofit interface built by
 * IMediaAPILogic, then updates their pushed state in the local store. Push2B24 reads the branch
 * code from default preferences and the device name from the Bluetooth adapter. It can reset
 * pushed flags for a date before reading the records. It then reports back through onResponse with
 * an empty string.
 */
package kh.com.e_water.spot_billing.logics.bank

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.Log

import androidx.preference.PreferenceManager

import java.util.Date

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.media.IMediaAPILogic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankLogic {

    fun Push2B24(context: Context, forceAll: Boolean, date: Date, onResponse: ((String) -> Unit)? = null) {
        val logic = CustomerLogic(App.instance.session!!)
        // If the preference lookup gives null, the method returns here without invoking
        // onResponse.
        val branchCode =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString(
                    context.getString(R.string.pref_db_key), ""
                ) ?: return
        // The device's Bluetooth adapter name is sent as the device; the database key is the branch code.
        val deviceName = BluetoothAdapter.getDefaultAdapter().name
        val logicApi = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java)
        // The reset runs before getCollectedCustomers, so it can change which records are sent.
        if (forceAll)
            logic.updatePushedCustomers(false, date)
        val items = logic.getCollectedCustomers()
        // A null or empty list skips the network call but still invokes the callback.
        if (items.isNullOrEmpty())
            onResponse?.invoke("")
        else
            logicApi.PushToB24(branchCode, items, deviceName).enqueue(object :
                Callback<List<CustomerLogic.TBL_LOG_CUSTOMER>> {
                override fun onResponse(
                    call: Call<List<CustomerLogic.TBL_LOG_CUSTOMER>>?,
                    response: Response<List<CustomerLogic.TBL_LOG_CUSTOMER>>
                ) {
                    // Retrofit calls this for any HTTP reply, error statuses included, so only a
                    // successful one marks the customers pushed.
                    if (response.isSuccessful) logic.updatePushedCustomers(true, date)
                    Log.i("push2B24", "Saved!")
                    onResponse?.invoke("")
                }

                // Network or conversion errors arrive here, and pushed flags are not updated.
                override fun onFailure(
                    call: Call<List<CustomerLogic.TBL_LOG_CUSTOMER>>?,
                    t: Throwable?
                ) {
                    Log.i("push2B24", "Failed!")
                    onResponse?.invoke("")
                }
            })
    }
}
