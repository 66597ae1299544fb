/*
 * Immutable branch record: codes, license and access numbers, active flag, and creation and row
 * timestamps.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

data class WaterBranch(
    val branchCode: String,
    val licenseId: Long,
    val branchName: String,
    val bankBranchCode: String,
    val accessKey: Long,
    val createdDate: Date,
    val active: Boolean,
    val id: Long,
    val rowDate: Date,
    val createdBy: String
)
