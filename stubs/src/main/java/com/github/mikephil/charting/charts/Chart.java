// Stand-in for MPAndroidChart's Chart: only the members this app calls; it keeps data and settings and draws a plain label.
package com.github.mikephil.charting.charts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps data and settings but draws no chart, only the data set labels or the no-data text, and
 * handles no touch gestures.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    /**
     * Null until set, so nothing shows without data; MPAndroidChart starts with a default no-data
     * message.
     */
    private String noDataText;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dragDecelerationFrictionCoef;
    private boolean highlightPerTapEnabled = true;
    private boolean touchEnabled = true;
    private float[] extraOffsets = new float[4];

    public Chart(Context context) { this(context, null); }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public T getData() { return data; }

    public void setData(T data) { this.data = data; invalidate(); }

    public void clear() { data = null; invalidate(); }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public String getNoDataText() { return noDataText; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setExtraOffsets(float left, float top, float right, float bottom) { extraOffsets = new float[]{left, top, right, bottom}; }

    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }

    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    /**
     * Both animateY overloads just redraw; duration and easing are ignored, where MPAndroidChart
     * animates.
     */
    public void animateY(int durationMillis) { invalidate(); }

    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        StringBuilder text = new StringBuilder();
        if (data == null) text.append(noDataText == null ? "" : noDataText);
        else for (IDataSet set : data.getDataSets()) text.append(text.length() > 0 ? ", " : "").append(set.getLabel());
        canvas.drawText(text.toString(), getWidth() / 2f, getHeight() / 2f, paint);
    }

    public boolean saveToGallery(String fileName, String subFolderPath, String fileDescription, Bitmap.CompressFormat format, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        boolean png = format == Bitmap.CompressFormat.PNG;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + (png ? ".png" : ".jpg"));
        values.put(MediaStore.Images.Media.DESCRIPTION, fileDescription);
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        if (Build.VERSION.SDK_INT >= 29) values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + subFolderPath);
        ContentResolver resolver = getContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
