/*
 * Builds a horizontally scrolling row of tiles, each a large top button with a corner icon stacked
 * over it and a smaller bottom button below. setCount or addZoneButtons rebuilds every tile from
 * scratch, sizes the tiles from the screen's real height, and finally selects index 1. A tap on a
 * top button first asks the listener's OnSTButtonWillClick, which can veto it, then recolours the
 * row through setSelectedAtIndex and fires OnSTButtonClicked. A tap on a bottom button is only
 * forwarded. The arrays buttons, bottomButtons and imageViews stay null until the first build, so
 * the index-based methods must not run before it.
 */
package au.com.cybeza.vibrancelabrary.Support.CustomView;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.cybeza.vibrancelabrary.R;

public class STHorizontalScrollButtonView extends HorizontalScrollView {
    private final String TAG = this.getClass().getSimpleName();
    private LinearLayout linearLayout;
    /**
     * Used only if addZoneButtons is called without setCount.
     */
    private int count = 5;
    /**
     * Set by taps and by setSelectedAtIndex. No bounds check is made.
     */
    public int selectedIndex;
    Button buttons[];
    Button bottomButtons[];
    ImageView imageViews[];
    OnSTButtonClickListener stButtonClickListener;


    public STHorizontalScrollButtonView(Context context) {
        super(context);
        setUpScrollViewContent(context);


    }

    public STHorizontalScrollButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpScrollViewContent(context);
    }

    public STHorizontalScrollButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpScrollViewContent(context);

    }


    /**
     * Adds the row as the scroll view's single child. HorizontalScrollView accepts only one child,
     * so calling this a second time throws.
     */
    public void setUpScrollViewContent(Context context) {
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        this.addView(linearLayout);

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);


    }

    /**
     * Rebuilds the tiles immediately using the row's context.
     */
    public void setCount(int count) {
        this.count = count;
        addZoneButtons(linearLayout.getContext());

    }

    public void addZoneButtons(Context context) {

        // Drops the previous tiles, and the arrays below are replaced, so old buttons and their
        // listeners are released.
        if (linearLayout.getChildCount() != 0)
            linearLayout.removeAllViews();



        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize gives the full physical screen, including system bars, so tile size does not
        // depend on bar visibility.
        display.getRealSize(size);

        // Example with a real height of 1920: 1920 / 4.5 truncates to 426, the margin is 42, the
        // inner height is 426 − 84 = 342, the top button is 0.7 × 342 ≈ 239, and the column is 239
        // × 1.2 ≈ 286 px wide.
        final int linearLayoutHeight = (int) (size.y / 4.5);

        int buttonsMargin = linearLayoutHeight / 10;


        int buttonHeight = (int) ((0.7) * (linearLayoutHeight - buttonsMargin * 2));


        int buttonLayoutWidth = (int) (buttonHeight * 1.2);

        int bottomButtonHeight = (int) ((0.3) * (linearLayoutHeight - buttonsMargin * 2));


        // All fixed margins here are raw pixels, not dp.
        int gap = 30;

        this.buttons = new Button[this.count];
        this.bottomButtons = new Button[this.count];
        this.imageViews = new ImageView[this.count];

        for (int i = 0; i < this.buttons.length; i++) {
            LinearLayout verticalLinearLayout = new LinearLayout(context);
            verticalLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // The first tile gets a 60 px left margin and the last a 60 px right margin. With a
            // count of 1, the i == 0 branch wins, so there is no right margin.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(buttonLayoutWidth, (linearLayoutHeight - buttonsMargin * 2));
            // outermost buttons get a fixed 60px outer margin
            if (i == 0)
                linearParams.setMargins(60, buttonsMargin, 0, 0);
            else if (i == this.count - 1)
                linearParams.setMargins(gap, buttonsMargin, 60, 0);
            else
                linearParams.setMargins(gap, buttonsMargin, 0, 0);

            verticalLinearLayout.setLayoutParams(linearParams);
            // The children's weights (0.7, 0.02 and 0.28) sum to this 1. Their heights are 0, so
            // they split the column height 70/2/28 percent.
            verticalLinearLayout.setWeightSum(1);
            linearLayout.addView(verticalLinearLayout);

            RelativeLayout secondRelativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f);
            secondRelativeLayout.setLayoutParams(relativeLayoutParams);
            verticalLinearLayout.addView(secondRelativeLayout);

            this.buttons[i] = new Button(context);
            RelativeLayout.LayoutParams buttonparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.buttons[i].setLayoutParams(buttonparams);


            this.buttons[i].setBackgroundResource(R.drawable.st_horizontal_scroll_button_background);
            // Tile 0 is labelled "Off", and the others show their index.
            String text = null;
            if (i == 0)
                text = "Off";
            else
                text = String.valueOf(i);
            this.buttons[i].setText(text);
            this.buttons[i].setAllCaps(false);
            this.buttons[i].setGravity(Gravity.CENTER);
            this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            secondRelativeLayout.addView(this.buttons[i]);

            // Copies the loop index into a final variable so the listeners can capture it.
            final int finalI = i;

            int index1 = ((ViewGroup) (this.buttons[i].getParent())).indexOfChild(this.buttons[i]);
            Log.i(TAG, "index1: " + String.valueOf(index1));


            this.buttons[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A click goes through by default when no listener is set. The loop only acts
                    // when i equals finalI, so the body runs once for the tapped tile. If the veto
                    // returns false, the selection and the colours stay unchanged.
                    Boolean isClickPassed = true;
                    int selectedZoneBefore = selectedIndex;
                    int selectedZoneAfter;

                    for (int i = 0; i < count; i++) {

                        if (i == finalI) {
                            selectedZoneAfter = i;

                            if (stButtonClickListener != null) {
                                isClickPassed = stButtonClickListener.OnSTButtonWillClick(selectedZoneBefore, selectedZoneAfter);
                            }

                            //if click is possible
                            if (isClickPassed) {
                                selectedIndex = i;
                                setSelectedAtIndex(selectedIndex);
                                if (stButtonClickListener != null)
                                    stButtonClickListener.OnSTButtonClicked(selectedIndex);
                            }
                        }
                    }

                }
            });


            this.imageViews[i] = new ImageView(context);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.imageViews[i].setLayoutParams(imageViewParams);
            this.imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.timer_icon_top_right_corner));
            // The icon is added after the button, so the RelativeLayout draws it on top at the
            // same full size.
            secondRelativeLayout.addView(this.imageViews[i]);
            int index = ((ViewGroup) (this.imageViews[i].getParent())).indexOfChild(this.imageViews[i]);


            Log.i(TAG, "index: " + String.valueOf(index));

            // On API 21 and later, a view with a higher Z draws above its siblings regardless of
            // child order. This stops the button's elevation from covering the icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.imageViews[i].setZ(6);
            }

            View spacerView = new View(context);
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.02f);
            spacerView.setLayoutParams(spacerParams);
            verticalLinearLayout.addView(spacerView);

            this.bottomButtons[i] = new Button(context);
            LinearLayout.LayoutParams bottomparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.28f);

            this.bottomButtons[i].setPadding(0, 0, 0, 0);
            this.bottomButtons[i].setLayoutParams(bottomparams);

            this.bottomButtons[i].setBackgroundResource(R.drawable.vibrance_name_button);


            String str = null;
            if (i == 0) {
                str = "All Off";
            } else {
                str = "Scene " + String.valueOf(i);
            }


            this.bottomButtons[i].setText(str);
            this.bottomButtons[i].setAllCaps(false);
            this.bottomButtons[i].setGravity(Gravity.CENTER);
            this.bottomButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            verticalLinearLayout.addView(this.bottomButtons[i]);


            // Bottom taps do not change the selection. They only report the tile index.
            this.bottomButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (stButtonClickListener != null) {
                        stButtonClickListener.OnSTBottomButtonClicked(finalI);
                    }
                }
            });


        }

        // Requires a count of at least 2. With a count of 1, setSelectedAtIndex reads buttons[1]
        // and throws. With a count of 0, its loop never runs.
        this.setSelectedAtIndex(1);

    }

    /**
     * Marks only the tile at index as selected and turns its texts white, while every other tile
     * gets the deselected colour. index must lie in [0, count), because each iteration reads
     * buttons[index]. The listener is not notified.
     */
    public void setSelectedAtIndex(int index) {
        this.selectedIndex = index;


        for (int i = 0; i < this.count; i++) {
            if (i == index) {


                this.buttons[i].setSelected(true);
                this.buttons[i].setTextColor(ContextCompat.getColor(this.buttons[index].getContext(), R.color.white));
                this.bottomButtons[i].setTextColor(ContextCompat.getColor(this.buttons[index].getContext(), R.color.white));

            } else {
                this.buttons[i].setSelected(false);
                this.buttons[i].setTextColor(ContextCompat.getColor(this.buttons[index].getContext(), R.color.horizontal_scroll_button_font_color_deselected));
                this.bottomButtons[i].setTextColor(ContextCompat.getColor(this.buttons[index].getContext(), R.color.horizontal_scroll_button_font_color_deselected));
            }

        }


    }


    /**
     * The cast requires the parent to be a LinearLayout. The weight only shares out the parent's
     * spare space, so how much this view shrinks depends on its base size and its siblings.
     */
    public void setHidden(Boolean hidden) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
        if (hidden)
            params.weight = 0;
        else

            params.weight = 1.1f;

        this.setLayoutParams(params);
    }


    /**
     * INVISIBLE keeps the icon's space, so the tile layout does not shift.
     */
    public void setIconHiddenAtIndex(Boolean hidden, int index) {

        if (hidden)
            this.imageViews[index].setVisibility(INVISIBLE);
        else
            this.imageViews[index].setVisibility(VISIBLE);

    }

    /**
     * Uses the physical horizontal dpi rather than the density bucket. With an xdpi of 320, the
     * factor is 320/160 = 2, so 10 dp gives 20 px.
     */
    public int dpToPx(int dp) {


        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    /**
     * OnSTButtonWillClick returns whether the selection may move from the first index to the
     * second.
     */
    public interface OnSTButtonClickListener {
        Boolean OnSTButtonWillClick(int selectedZoneBefore, int selectedZoneAfter);

        void OnSTButtonClicked(int selectedIndex);

        void OnSTBottomButtonClicked(int buttonIndex);
    }

    public void setOnSTButtonClickListener(OnSTButtonClickListener listener) {
        this.stButtonClickListener = listener;
    }



    /**
     * Disabling turns the bottom texts grey. Enabling does not restore their colour; it returns
     * only when setSelectedAtIndex runs next.
     */
    public void setBottomButtonEnable(boolean bottomButtonEnable) {

        for (int i = 0; i < count; i++) {
            bottomButtons[i].setEnabled(bottomButtonEnable);

            if(!bottomButtonEnable){
                bottomButtons[i].setTextColor(ContextCompat.getColor(this.buttons[i].getContext(), R.color.horizontal_scroll_button_font_color_deselected));
            }


        }
    }
}
