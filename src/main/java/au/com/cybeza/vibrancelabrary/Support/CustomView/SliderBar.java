/*
 * A plain View that recolours its own background: setColor stores the colour and fills the
 * background GradientDrawable with it, and getColor returns the stored value. All other drawing is
 * left to View.
 */
package au.com.cybeza.vibrancelabrary.Support.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import au.com.cybeza.vibrancelabrary.R;

public class SliderBar extends View {

    /**
     * getColor reports black until setColor is called, even though the background keeps its own
     * fill until then.
     */
    private static final int DEFAULT_CIRCLE_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_COLOR = R.color.circle_border;
    private int color = DEFAULT_CIRCLE_COLOR;
    private Context context;
    private Paint paint;

    public SliderBar(Context context) {
        super(context);
        init(context, null);
    }

    public SliderBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Keeps the context. The attributes are ignored, so XML cannot set the colour.
     */
    private void init(Context context, AttributeSet attrs) {

        this.context = context;

    }

    public void setColor(int circleColor) {

        color = circleColor;
        // Requires the background to be a GradientDrawable, such as a shape drawable; any other or
        // missing background throws here. mutate() keeps bars made from one resource from sharing
        // their colour.
        GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
        drawable.setColor(this.color);

        invalidate();

    }

    public int getColor() {
        return color;
    }


    /**
     * The annotation only affects lint checks, since the body just calls View.onDraw.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
