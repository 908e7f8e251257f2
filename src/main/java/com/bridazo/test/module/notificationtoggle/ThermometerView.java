/*
 * Draws a thermometer whose fill level and colors follow a temperature. The tube and bulb outlines
 * are parsed once, in a static block, from path data in a 100 × 100 design box. Each view works on
 * its own copies, which onSizeChanged rescales to the view size; updateMercury rebuilds the
 * mercury rectangle in the same box and applies the same scale. setTemperature converts the
 * reading to Celsius, picks colors by threshold and maps the value to the fill fraction that
 * drives updateMercury.
 */
package com.bridazo.test.module.notificationtoggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.R;
import com.selrotor.booster.PowerSaveChecker;
import com.selrotor.booster.ThemeUtils;
import com.selrotor.booster.PathParser;
import com.selrotor.booster.AppContext2;
import android.support.v4.content.ContextCompat;

public class ThermometerView extends View {

    /**
     * Shared by all instances and never transformed themselves; each view transforms only its own
     * copies, so resizing one view can't distort another.
     */
    private static Path tubeShape;
    private static Path bulbShape;

    static {
        PathParser parser = new PathParser();
        PathParser.ParsedPath tubeParsedPath = parser.parse("M63.4,50.1 L63.4,32.9 C63.4,25.5,57.4,19.5,50,19.5 S36.6,25.5,36.6,32.9L36.6,50.1 C29.1,57.5,29.1,69.5,36.6,76.9 C40.4,80.6,45.2,82.5,50.1,82.5C54.9,82.5,59.7,80.7,63.4,76.9 C70.8,69.4,70.9,57.5,63.4,50.1 Z M60.6,74.2C57.8,77,54.1,78.6,50.1,78.6 S42.3,77,39.4,74.2 C36.5,71.4,35,67.6,35,63.6S36.6,55.9,39.4,53 L40.6,51.8 L40.6,50.1 L40.6,32.9 C40.6,27.7,44.8,23.5,50,23.5S59.4,27.7,59.4,32.9 L59.4,50.1 L59.4,51.8 L60.6,53 C63.4,55.8,65,59.5,65,63.5S63.4,71.3,60.6,74.2 Z");
        tubeParsedPath.normalize();
        tubeShape = tubeParsedPath.path;

        PathParser.ParsedPath bulbParsedPath = parser.parse("M45.4,53.4C39.9,56,37.5,62.4,39.9,68.1C42.5,73.6,48.9,76,54.6,73.6C60.1,71,62.5,64.6,60.1,58.9C59,56.3,57,54.5,54.6,53.4 Z");
        bulbParsedPath.normalize();
        bulbShape = bulbParsedPath.path;
    }

    private Path tubePath;
    private Path bulbPath;
    private Path mercuryPath;

    private Paint fillPaint;
    private Paint tubePaint;

    /**
     * Identity until the first onSizeChanged, so paths built before then stay in unscaled design
     * units.
     */
    private Matrix scaleMatrix = new Matrix();

    // Fill level of the mercury, from 0 to 1
    private float fillFraction = 0.8f;

    public ThermometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ThermometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        tubePaint = new Paint();
        tubePaint.setAntiAlias(true);
        tubePaint.setStyle(Paint.Style.FILL);
        tubePaint.setColor(0xff687074);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // Starts with color l6 until setTemperature picks a color by band.
        fillPaint.setColor(ContextCompat.getColor(AppContext2.getContext(), R.color.l6));

        tubePath = new Path();
        tubePath.addPath(tubeShape);
        bulbPath = new Path();
        bulbPath.addPath(bulbShape);
        mercuryPath = new Path();
        updateMercury();
    }

    /**
     * Sets temperature
     *
     * @param isCelsius whether the value is in Celsius; otherwise it is in Fahrenheit
     * @param value     the temperature
     */
    public void setTemperature(boolean isCelsius, int value) {
        // Fahrenheit is converted with truncation toward zero, e.g. 100 °F gives 68 / 1.8 = 37.8,
        // stored as 37.
        int celsiusInt = isCelsius ? value : (int) ((value - 32) / 1.8f);

        // The danger check runs first, so it wins whenever a value meets both thresholds.
        if (celsiusInt >= PowerSaveChecker.getDangerThreshold()) {
            int color = ContextCompat.getColor(AppContext2.getContext(), R.color.l5);
            fillPaint.setColor(color);
            tubePaint.setColor(color);
        } else if (celsiusInt >= PowerSaveChecker.getSafeThreshold()) {
            int color = ContextCompat.getColor(AppContext2.getContext(), R.color.l6);
            fillPaint.setColor(color);
            tubePaint.setColor(color);
        } else {
            fillPaint.setColor(ThemeUtils.getThemeColor());
            tubePaint.setColor(ThemeUtils.getThemeColor());
        }
        // Only the tube becomes translucent: 0.4 × 255 truncates to 102, and this must come after
        // setColor, which resets the alpha.
        tubePaint.setAlpha((int) (0.4f * 255));

        // The argument is a percentage of 80 °C, e.g. 37 °C gives 3700 / 80 = 46 in integer
        // division.
        setCelsiusValue(celsiusInt * 100 / 80);
    }

    private void setCelsiusValue(int percent) {
        // Clamping keeps fillFraction within 0–1, so anything below 0 °C shows an empty tube and
        // anything above 80 °C a full one.
        if (percent < 0) {
            percent = 0;
        }

        if (percent > 100) {
            percent = 100;
        }

        fillFraction = percent / 100f;
        updateMercury();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Maps the 100 × 100 design box onto the view, e.g. a 50 × 200 view scales x by 0.5 and y
        // by 2.
        scaleMatrix.setScale(w / 100.0f, h / 100.0f);

        // Transform the shape!
        tubePath.reset();
        // The copy is rebuilt from the unscaled static shape before transforming, so repeated size
        // changes don't compound the scaling.
        tubePath.addPath(tubeShape);
        tubePath.transform(scaleMatrix);

        bulbPath.reset();
        bulbPath.addPath(bulbShape);
        bulbPath.transform(scaleMatrix);

        // The mercury uses the same matrix, so it has to be rebuilt after the scale changes.
        updateMercury();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The translucent tube is drawn first, and the bulb and mercury are drawn over it with
        // fillPaint.
        canvas.drawPath(tubePath, tubePaint);
        canvas.drawPath(bulbPath, fillPaint);
        canvas.drawPath(mercuryPath, fillPaint);
    }

    /**
     * Make mercuryPath from the bottom of the tube to current fillFraction.
     * Don't forget to transform it!
     */
    private void updateMercury() {
        // In design units the column spans y from 54.4 at the bottom to 32.9 at the top, and x
        // from 45.4 to 54.6; e.g. fillFraction 0.8 puts its top at 32.9 + 21.5 × 0.2 = 37.2, while
        // 0 collapses it to zero height at 54.4.
        float bottomY = 54.4f;
        float topY = 32.9f;
        float mercuryY = topY + ((bottomY - topY) * (1 - fillFraction));

        // Reset on every call, so the rectangle is rebuilt in unscaled coordinates and the matrix
        // is applied to it exactly once.
        mercuryPath.reset();
        mercuryPath.moveTo(54.6f, bottomY);
        mercuryPath.lineTo(54.6f, mercuryY);
        mercuryPath.lineTo(45.4f, mercuryY);
        mercuryPath.lineTo(45.4f, bottomY);
        mercuryPath.close();

        // Now transform it.
        mercuryPath.transform(scaleMatrix);
    }
}
