package au.com.cybeza.vibrancelabrary.Support.CustomView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Square button whose background is its own GradientDrawable, so each button keeps its own
 * colour. Any background set in XML is replaced.
 */
public class SquareButton extends Button {
    private final String TAG = this.getClass().getSimpleName();
    private GradientDrawable drawable;

    public SquareButton(Context context) {
        super(context);
        init();
    }

    public SquareButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        drawable = new GradientDrawable();
        // Set after super(), so this drawable replaces any background from XML attributes.
        setBackground(drawable);
    }

    /**
     * color is an ARGB colour, e.g. STColor.javaColor.
     */
    public void setColor(int color) {
        // Only this button's own drawable changes, so other buttons keep their colours.
        drawable.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is taken from the measured width, so the layout's height is ignored and the
        // width sets the size.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
