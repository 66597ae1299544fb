/*
 * Holds the search filters (branch codes, a start and end date, and a parameter id) for a water
 * quality query.
 */
package kh.com.e_water.spot_billing.logics.media

import java.util.Date

class WaterQualitySearchModel(var branchCode: List<String>, var startDate : Date,var endDate : Date,var parameterId : Long) {

}
