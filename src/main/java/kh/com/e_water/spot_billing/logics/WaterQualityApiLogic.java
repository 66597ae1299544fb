/*
 * Declares one method, getAllUsers, whose body is empty.
 */
package kh.com.e_water.spot_billing.logics;

public class WaterQualityApiLogic {
    public void getAllUsers(){
    }

}
