// Stand-in for the melritor printer SDK's PrintImageCallback: only the member BasePrintCmd calls.
package com.melritor.driver;

public interface PrintImageCallback {
    void onFinishPrint();
}
