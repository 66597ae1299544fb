// Stand-in for AVLoadingIndicatorView: only the members this app calls; a plain View that keeps the indicator name.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private String indicator;

    public AVLoadingIndicatorView(Context context) { super(context); }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setIndicator(String indicatorName) { indicator = indicatorName; invalidate(); }
}
