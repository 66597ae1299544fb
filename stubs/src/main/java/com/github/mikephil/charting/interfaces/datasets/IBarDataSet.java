// Stand-in for MPAndroidChart's IBarDataSet: only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet extends IDataSet {
}
