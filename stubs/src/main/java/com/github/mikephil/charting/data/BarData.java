// Stand-in for MPAndroidChart's BarData: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) { super(Arrays.asList(dataSets)); }

    public BarData(List<IBarDataSet> dataSets) { super(dataSets); }

    public float getBarWidth() { return barWidth; }

    public void setBarWidth(float width) { barWidth = width; }

    // Lays the i-th entries of all sets side by side in group i, groups following each other from fromX.
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int count = 0;
        for (IBarDataSet set : dataSets) count = Math.max(count, set.getEntryCount());
        for (int i = 0; i < count; i++) {
            fromX += groupSpace / 2;
            for (IBarDataSet set : dataSets) {
                fromX += barSpace / 2 + barWidth / 2;
                if (i < set.getEntryCount()) set.getEntryForIndex(i).setX(fromX);
                fromX += barWidth / 2 + barSpace / 2;
            }
            fromX += groupSpace / 2;
        }
    }
}
