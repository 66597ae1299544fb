// Stand-in for MPAndroidChart's ChartData: only the members this app calls; it keeps the data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * getXMax rescans all entries each call, unlike MPAndroidChart's cached value, and gives
 * -Float.MAX_VALUE with none.
 */
public abstract class ChartData<T extends IDataSet> {
    protected final List<T> dataSets;

    protected ChartData(List<T> dataSets) { this.dataSets = dataSets; }

    public List<T> getDataSets() { return dataSets; }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets)
            for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getX());
        return max;
    }

    public void setValueFormatter(IValueFormatter formatter) { for (T set : dataSets) set.setValueFormatter(formatter); }

    public void setValueTextColor(int color) { for (T set : dataSets) set.setValueTextColor(color); }

    public void setValueTextSize(float size) { for (T set : dataSets) set.setValueTextSize(size); }
}
