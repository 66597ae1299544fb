// Stand-in for MPAndroidChart's Legend: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * Stores legend settings only; alignment and orientation start null, not bottom, left and
 * horizontal as in MPAndroidChart.
 */
public class Legend {
    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendOrientation orientation;
    private boolean wordWrapEnabled, drawInside;
    private float xEntrySpace, yEntrySpace, yOffset;

    public void setWordWrapEnabled(boolean enabled) { wordWrapEnabled = enabled; }

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }

    public void setVerticalAlignment(LegendVerticalAlignment value) { verticalAlignment = value; }

    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) { horizontalAlignment = value; }

    public LegendOrientation getOrientation() { return orientation; }

    public void setOrientation(LegendOrientation value) { orientation = value; }

    public void setDrawInside(boolean value) { drawInside = value; }

    public float getXEntrySpace() { return xEntrySpace; }

    public void setXEntrySpace(float space) { xEntrySpace = space; }

    public float getYEntrySpace() { return yEntrySpace; }

    public void setYEntrySpace(float space) { yEntrySpace = space; }

    public float getYOffset() { return yOffset; }

    public void setYOffset(float offset) { yOffset = offset; }
}
