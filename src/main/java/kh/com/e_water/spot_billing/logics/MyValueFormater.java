/*
 * Turns chart values and axis labels into decimal text with at most two fraction digits. Both
 * formatter interfaces use the same pattern, and each result is written to standard output before
 * it is returned.
 */
package kh.com.e_water.spot_billing.logics;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyValueFormater implements IValueFormatter, IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        double d = (double) value;
        // Trailing zeros are dropped and the default rounding is half-even, so 5.0 gives "5" and
        // 3.456 gives "3.46".
        DecimalFormat format = new DecimalFormat("###.##");
        System.out.println(format.format(d));
        return format.format(d);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        double d = (double) value;
        DecimalFormat format = new DecimalFormat("###.##");
        System.out.println(format.format(d));
        return format.format(d);
    }
}
