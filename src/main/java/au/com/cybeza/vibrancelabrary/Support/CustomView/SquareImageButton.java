/*
 * Keeps an ImageButton square by copying its measured width into its height, and exposes the
 * selected state so its drawable selector can show it.
 */
package au.com.cybeza.vibrancelabrary.Support.CustomView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Square image button; its src selector shows the selected state.
 */
public class SquareImageButton extends ImageButton {
    private final String TAG = this.getClass().getSimpleName();

    public SquareImageButton(Context context) {
        super(context);
    }

    public SquareImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void selected(boolean selected) {
        setSelected(selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height the parent offers is ignored: a button measured 80 wide becomes 80 by 80.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
