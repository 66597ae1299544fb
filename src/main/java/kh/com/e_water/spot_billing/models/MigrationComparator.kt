/*
 * Sorts Db.Migration values by ascending version.
 */
package kh.com.e_water.spot_billing.models

import java.util.Comparator

internal object MigrationComparator : Comparator<Db.Migration> {
    override fun compare(o1: Db.Migration?, o2: Db.Migration?): Int {
        // The !! operators make a null migration or a null version throw NullPointerException
        // instead of being sorted.
        return o1?.version!!.compareTo(o2?.version!!)
    }
}
