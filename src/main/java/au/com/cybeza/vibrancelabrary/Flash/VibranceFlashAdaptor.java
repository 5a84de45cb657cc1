/*
 * A list adapter for the effects screen. It also holds the working flashIndex and switchStatus,
 * which the activity reads and writes. flashIndex is seeded from the edited scene. switchStatus is
 * 0 until the activity sets it. getView maps the effect constant back to a row position, using the
 * same RGB six-row or white four-row order as the activity. setCircle then marks only that row,
 * and leaves it enabled only while effects are on.
 */
package au.com.cybeza.vibrancelabrary.Flash;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceSetting;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDeviceInfo;

import java.util.ArrayList;

public class VibranceFlashAdaptor extends ArrayAdapter<String> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * A VibranceSetting effect constant, not a list position. getView turns it back into a
     * position for each device type.
     */
    public int flashIndex;
    /**
     * 1 means effects are on, and any other value means off. This also sets title colours and
     * button state.
     */
    public int switchStatus;
    private final Context context;
    private ArrayList<String> title;
    private VibranceDataBase dataBase;

    public VibranceFlashAdaptor(Context context, ArrayList<String> title) {
        super(context, R.layout.list_item_vibrance_select_fx, title);

        this.context = context;
        this.title = title;
        dataBase = VibranceDataBase.shareLightDataBase(context);
        // Seeded from the scene, so the saved effect is marked when the screen opens.
        flashIndex = dataBase.scenes[dataBase.editingDevice][dataBase.editingScene].flashIndex;
    }

    /**
     * convertView is ignored. Every call inflates a new row and works out its state again from the
     * two public fields.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.list_item_vibrance_select_fx, parent, false);

        TextView textViewTitle = rowView.findViewById(R.id.textView_title);
        Button button = rowView.findViewById(R.id.button_flash);

        textViewTitle.setText(title.get(position));
        if (switchStatus == 1){
            textViewTitle.setTextColor(Color.WHITE);
        }else{
            textViewTitle.setTextColor(ContextCompat.getColor(context, R.color.disable_text_color));
        }

        Log.i(TAG, "flashIndex: " + String.valueOf(flashIndex));
        if (dataBase.deviceInfos[dataBase.editingDevice].type == VibranceDeviceInfo.TYPE_RGB){

            // For RGB devices the effect constant maps to positions 0–5. If flashIndex matches no
            // case, setCircle is not called and this row keeps its layout defaults.
            switch (flashIndex){
                case VibranceSetting.VIBRANCE_FX_COLOR_LOOP: setCircle(position,0,button); break;
                case VibranceSetting.VIBRANCE_FX_CROSS_FADE: setCircle(position,1,button); break;
                case VibranceSetting.VIBRANCE_FX_RANDOM_COLOR: setCircle(position,2,button); break;
                case VibranceSetting.VIBRANCE_FX_RANDOM_INTENSITY: setCircle(position,3,button); break;
                case VibranceSetting.VIBRANCE_FX_FLASH: setCircle(position,4,button); break;
                case VibranceSetting.VIBRANCE_FX_FADE_IN_AND_ZERO: setCircle(position,5,button); break;
            }
        }else{
            // Other devices use a four-row order, so the same effect has a different position. For
            // example, VIBRANCE_FX_FLASH is position 2 here but 4 for RGB.
            switch (flashIndex){
                case VibranceSetting.VIBRANCE_FX_CROSS_FADE: setCircle(position,0,button); break;
                case VibranceSetting.VIBRANCE_FX_RANDOM_INTENSITY: setCircle(position,1,button); break;
                case VibranceSetting.VIBRANCE_FX_FLASH: setCircle(position,2,button); break;
                case VibranceSetting.VIBRANCE_FX_FADE_IN_AND_ZERO: setCircle(position,3,button); break;
            }
        }

        return rowView;
    }

    /**
     * index is the position of the current effect. Only the row at that position can be selected.
     * While effects are off it is also disabled. Other rows are only deselected, and their enabled
     * state is left as it is.
     */
    private void setCircle(int position, int index, Button button){
        Log.i(TAG, "index: " + String.valueOf(index));
        if (position == index) {
            if (switchStatus == 1) {
                button.setSelected(true);
                button.setEnabled(true);
            }else{
                button.setSelected(false);
                button.setEnabled(false);
            }
        }else{
            button.setSelected(false);
        }
    }
}
