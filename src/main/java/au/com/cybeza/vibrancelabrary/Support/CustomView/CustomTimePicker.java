/*
 * Limits a NumberPicker to 0 through a maximum taken from the XML attribute, and lets callers grey
 * it out together with disabling it.
 */
package au.com.cybeza.vibrancelabrary.Support.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import au.com.cybeza.vibrancelabrary.R;

/**
 * Number picker from 0 to the maxValue attribute (59 when not set), e.g. 23 for hours.
 */
public class CustomTimePicker extends NumberPicker {
    private final String TAG = this.getClass().getSimpleName();

    public CustomTimePicker(Context context) {
        super(context);
        setMinValue(0);
        setMaxValue(59);
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTimePicker);
        // The attribute is read as an int, so a layout without maxValue gets 59.
        int maxValue = typedArray.getInt(R.styleable.CustomTimePicker_maxValue, 59);
        // The TypedArray is recycled as soon as the value is read; it is not used after this line.
        typedArray.recycle();

        setMinValue(0);
        setMaxValue(maxValue);
    }

    /**
     * A disabled picker is greyed out.
     */
    public void enablePicker(Boolean enable) {
        setEnabled(enable);
        // Dims the picker to 40 percent opacity while it is disabled, so the look matches the
        // enabled state.
        setAlpha(enable ? 1f : 0.4f);
    }
}
