// Stand-in for MPAndroidChart's ViewPortHandler: the app names only the type.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
