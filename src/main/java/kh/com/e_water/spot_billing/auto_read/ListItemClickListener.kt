/*
 * Callbacks for a list row's click, read, view, print and share actions.
 */
package kh.com.e_water.spot_billing.auto_read

interface ListItemClickListener<T> {
    fun onClicked(item: T)
    fun onRead(item: T)
    fun onView(item: T)
    fun onPrint(item: T)
    fun onShare(item: T)
}
