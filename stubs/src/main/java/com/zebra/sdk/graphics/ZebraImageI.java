// Stand-in for the Zebra Link-OS SDK's ZebraImageI: only the members this app calls.
package com.zebra.sdk.graphics;

public interface ZebraImageI {
    int getWidth();

    int getHeight();
}
