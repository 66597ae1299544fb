/*
 * Empty class with no properties or behaviour.
 */
package kh.com.e_water.spot_billing.logics.media

class DeleteWaterQualityResponse{
}
