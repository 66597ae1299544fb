/*
 * Process-wide Observable for connection results, created lazily on first access; setChanged is
 * public so outside code can set the changed flag before notifyObservers.
 */
package kh.com.e_water.spot_billing.print_manager.observable

import java.util.Observable

class ConnResultObservable private constructor() : Observable() {
    public override fun setChanged() {
        super.setChanged()
    }

    companion object {
        private var mConnResultObservable: ConnResultObservable? = null
        get() {
            if (field == null) {
                field = ConnResultObservable()
            }
            return field
        }

        val instance: ConnResultObservable
            get() = Companion.mConnResultObservable!!
    }
}
