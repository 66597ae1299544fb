/*
 * Single lazily created Observable instance; setChanged is widened to public because
 * java.util.Observable only notifies observers after that protected flag is set.
 */
package kh.com.e_water.spot_billing.print_manager.observable

import java.util.Observable

/**
 * description：连接状态
 */
class ConnStateObservable private constructor() : Observable() {
    public override fun setChanged() {
        super.setChanged()
    }

    companion object {
        private var mConnStateObservable: ConnStateObservable? = null
        get() {
            if (field == null) {
                field = ConnStateObservable()
            }
            return field
        }
        val instance: ConnStateObservable
            get() = Companion.mConnStateObservable!!
    }
}
