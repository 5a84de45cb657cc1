package au.com.cybeza.vibrancelabrary.Support.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn rotated by -90 degrees, with progress 0..100 from bottom to top. Touches are
 * handled here and reported through OnSeekBarMoveListener, not SeekBar's own change listener.
 */
public class VerticalSeekBar extends SeekBar {
    private final String TAG = this.getClass().getSimpleName();
    private OnSeekBarMoveListener onSeekBarMoveListener;

    public VerticalSeekBar(Context context) {
        super(context);
        init();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Progress always ranges over 0..100; setValue and progressFromY both rely on this.
        setMax(100);
    }

    /**
     * value is in 0..255 and is shown as 0..100, e.g. 255 gives 100 and 128 gives 50.
     */
    public void setValue(int value) {
        // Float division comes before rounding, so 128 * 100 / 255 is 50.2 and is shown as 50.
        updateProgress(Math.round(value * 100 / 255f));
    }

    public void setOnSeekBarMoveListener(OnSeekBarMoveListener listener) {
        this.onSeekBarMoveListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so that SeekBar lays its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with the specs swapped, then the result is swapped back, so the view takes the
        // upright size of a rotated horizontal bar.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating first turns the track upwards. The translate then runs in rotated coordinates
        // and moves the track back into view, so swapping the two lines draws it off screen.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar ignores touches and returns false, so they go to other views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A listener must be set before the first touch, because each case calls it
                // without a null check.
                onSeekBarMoveListener.onStartTrackingTouch(this);
                // The press moves the thumb but reports nothing; the first value goes out on a
                // move or on the release.
                updateProgress(progressFromY(event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressFromY(event.getY()));
                onSeekBarMoveListener.onProgressChanged(this, getProgress());
                break;
            case MotionEvent.ACTION_UP:
                updateProgress(progressFromY(event.getY()));
                onSeekBarMoveListener.onProgressChanged(this, getProgress());
                onSeekBarMoveListener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch keeps the last progress and only ends tracking.
                onSeekBarMoveListener.onStopTrackingTouch(this);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The top edge gives max and the bottom edge gives 0; points outside the view are clamped.
     */
    private int progressFromY(float y) {
        // For example, a height of 200 and y = 50 give 100 - 25 = 75. The product is truncated to
        // an int before the subtraction.
        int progress = getMax() - (int) (getMax() * y / getHeight());
        return Math.max(0, Math.min(getMax(), progress));
    }

    /**
     * SeekBar places its thumb from the unrotated width, so the size is re-applied after every
     * progress change to keep the rotated thumb in the right place.
     */
    private void updateProgress(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public interface OnSeekBarMoveListener {
        void onProgressChanged(SeekBar seekBar, int value);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
