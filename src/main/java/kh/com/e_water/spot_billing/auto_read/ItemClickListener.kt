/*
 * Click callback for one item. The in modifier lets supertype listeners accept subtypes.
 */
package kh.com.e_water.spot_billing.auto_read

interface ItemClickListener<in T> {
    fun onItemClick(item: T)
}
