/*
 * Paints a single anti-aliased circle as large as the view's shorter side allows. The fill colour
 * is kept in a field and applied to the paint at draw time, and the border paint is set up once
 * from the circle_border colour resource.
 */
package au.com.cybeza.vibrancelabrary.Support.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import au.com.cybeza.vibrancelabrary.R;

/**
 * Draws a filled circle of the set colour, centred in the view, with a thin border.
 */
public class TopCircleView extends View {
    private final String TAG = this.getClass().getSimpleName();

    private static final int DEFAULT_CIRCLE_COLOR = Color.BLACK;
    /**
     * This is the stroke width in pixels, and it is also how far the radius is pulled in from the
     * view's shorter half-side.
     */
    private static final float BORDER_WIDTH = 2f;
    private int circleColor = DEFAULT_CIRCLE_COLOR;
    private Paint paint;
    private Paint borderPaint;

    public TopCircleView(Context context) {
        super(context);
        init(context);
    }

    public TopCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.circle_border));
    }

    /**
     * circleColor is an ARGB colour, e.g. STColor.javaColor.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        // Only the field is stored here; the paint takes the new colour when onDraw runs after
        // this invalidate.
        invalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 100 by 60 view gives a centre of (50, 30) and a radius of 28. The 2 px stroke
        // extends 1 px to either side of that radius, to 29, so it stays inside the 30 px
        // half-height.
        float radius = Math.min(cx, cy) - BORDER_WIDTH;

        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // The border is drawn after the fill so that it sits on top of the fill's edge.
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
