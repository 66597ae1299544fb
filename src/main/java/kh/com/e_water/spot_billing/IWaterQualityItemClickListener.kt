/*
 * Declares one callback that receives a GetWaterQuality value from its caller.
 */
package kh.com.e_water.spot_billing

import kh.com.e_water.spot_billing.logics.media.GetWaterQuality

interface IWaterQualityItemClickListener {
    fun onItemClickListener(data: GetWaterQuality)
}
