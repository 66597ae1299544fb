// Stand-in for MPAndroidChart's Utils: the app names only the type (as AsyncTask's progress type).
package com.github.mikephil.charting.utils;

public abstract class Utils {
}
