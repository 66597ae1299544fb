// Stand-in for MPAndroidChart's ILineDataSet: only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {
}
