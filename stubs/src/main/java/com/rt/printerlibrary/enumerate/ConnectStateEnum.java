// Stand-in for the RT printer library's ConnectStateEnum: only the members this app calls.
package com.rt.printerlibrary.enumerate;

public enum ConnectStateEnum {
    NoConnect, Connected
}
