// Stand-in for MPAndroidChart's LineDataSet: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { CUBIC_BEZIER }

    /**
     * Starts empty, so getCircleColor gives 0; MPAndroidChart starts with one default colour.
     */
    private List<Integer> circleColors = new ArrayList<>();
    /**
     * Line width, circle radius and fill alpha start at 0, and mode at null, unlike
     * MPAndroidChart's defaults.
     */
    private float lineWidth, circleRadius;
    private int fillAlpha, fillColor, highLightColor;
    private boolean drawCircleHole = true;
    private Mode mode;
    private float[] dashedLine;

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    public List<Integer> getCircleColors() { return circleColors; }

    public void setCircleColors(List<Integer> colors) { circleColors = colors; }

    public int getCircleColor() { return circleColors.isEmpty() ? 0 : circleColors.get(0); }

    public void setCircleColor(int color) { circleColors = Collections.singletonList(color); }

    public float getLineWidth() { return lineWidth; }

    public void setLineWidth(float width) { lineWidth = width; }

    public float getCircleRadius() { return circleRadius; }

    public void setCircleRadius(float radius) { circleRadius = radius; }

    public int getFillAlpha() { return fillAlpha; }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; }

    public int getHighLightColor() { return highLightColor; }

    public void setHighLightColor(int color) { highLightColor = color; }

    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }

    public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) { dashedLine = new float[]{lineLength, spaceLength, phase}; }
}
