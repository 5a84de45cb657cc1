/*
 * A Button that stores a colour through setColor and getColor and asks for a redraw when the
 * colour changes. All drawing is left to Button, because onDraw only calls the superclass.
 */
package au.com.cybeza.vibrancelabrary.Support.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.Button;

import au.com.cybeza.vibrancelabrary.R;

public class BorderSquareButton extends Button {

    /**
     * This value is returned by getColor until setColor is first called.
     */
    private static final int DEFAULT_CIRCLE_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_COLOR = R.color.circle_border;
    private int color = DEFAULT_CIRCLE_COLOR;
    private Paint paint;

    public BorderSquareButton(Context context) {
        super(context);
        init(context, null);
    }

    public BorderSquareButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Creates an anti-aliased Paint. The attributes are ignored, so XML cannot set the colour.
     */
    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    public void setColor(int circleColor) {

        color = circleColor;
        // After this line, paint refers to the text Paint that TextView itself uses, not the one
        // created in init.
        paint = getPaint();
        invalidate();
    }

    public int getColor() {
        return color;
    }


    /**
     * The annotation only affects lint checks, since the method body just defers to Button.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
