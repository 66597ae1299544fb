/*
 * Holds one USB vendor and product id pair, compared during device probing.
 */
package com.beldera.rw;

class USBDeviceId {
    int idVendor, idProduct;

    public USBDeviceId(int vendor, int product) {
        this.idVendor = vendor;
        this.idProduct = product;
    }
}
