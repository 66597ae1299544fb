// Stand-in for MPAndroidChart's CombinedData: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

public class CombinedData extends ChartData<IDataSet> {
    private LineData lineData;
    private BarData barData;

    public CombinedData() { super(new ArrayList<>()); }

    public LineData getLineData() { return lineData; }

    public BarData getBarData() { return barData; }

    public void setData(LineData data) { lineData = data; update(); }

    public void setData(BarData data) { barData = data; update(); }

    private void update() {
        dataSets.clear();
        if (lineData != null) dataSets.addAll(lineData.getDataSets());
        if (barData != null) dataSets.addAll(barData.getDataSets());
    }
}
