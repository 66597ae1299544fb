/*
 * Groups a list of GraphItem entries under one branch code and name.
 */
package kh.com.e_water.spot_billing.logics.media

data class WaterQualityGraph(
    val branchCode: String,
    val branchName: String,
    val detail: List<GraphItem>,
)
