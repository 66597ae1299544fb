/*
 * Orders files by last-modified time, oldest first; each element must be a File or the cast
 * throws.
 */
package kh.com.e_water.spot_billing.logics

import java.io.File
import java.util.Comparator

class LastModifiedComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o as File).lastModified(), (o1 as File).lastModified())
    }
}
