// Stand-in for the Zebra Link-OS SDK's ConnectionException: only the members this app calls.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
