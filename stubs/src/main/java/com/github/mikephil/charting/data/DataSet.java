// Stand-in for MPAndroidChart's DataSet: only the members this app calls; it keeps entries, label, colours and value settings.
package com.github.mikephil.charting.data;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> implements IDataSet {
    private final List<E> values;
    private final String label;
    /**
     * Starts empty, so getColor gives 0 until set; MPAndroidChart starts with one default colour.
     */
    private final List<Integer> colors = new ArrayList<>();
    private int valueTextColor;
    /**
     * Value text size starts at 0 here, not MPAndroidChart's default.
     */
    private float valueTextSize;
    private IValueFormatter valueFormatter;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean drawValues = true;

    public DataSet(List<E> values, String label) { this.values = values; this.label = label; }

    public List<E> getValues() { return values; }

    @Override public String getLabel() { return label; }

    @Override public int getEntryCount() { return values.size(); }

    @Override public E getEntryForIndex(int index) { return values.get(index); }

    public List<Integer> getColors() { return colors; }

    public int getColor() { return colors.isEmpty() ? 0 : colors.get(0); }

    public void setColor(int color) { setColors(color); }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int c : colors) this.colors.add(c);
    }

    public void setColors(int[] colorIds, Context context) {
        colors.clear();
        for (int id : colorIds) colors.add(ContextCompat.getColor(context, id));
    }

    public int getValueTextColor() { return valueTextColor; }

    @Override public void setValueTextColor(int color) { valueTextColor = color; }

    public float getValueTextSize() { return valueTextSize; }

    @Override public void setValueTextSize(float size) { valueTextSize = size; }

    /**
     * Returns null until set; MPAndroidChart hands back a default formatter instead.
     */
    public IValueFormatter getValueFormatter() { return valueFormatter; }

    @Override public void setValueFormatter(IValueFormatter formatter) { valueFormatter = formatter; }

    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }
}
