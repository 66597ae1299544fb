// Stand-in for the melritor printer SDK's Contants: the drivers implement it, no member is read.
package com.melritor.driver;

public interface Contants {
}
