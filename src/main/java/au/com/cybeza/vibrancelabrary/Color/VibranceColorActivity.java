/*
 * Lets the user choose a colour for the device being edited, using a rotating colour wheel, a
 * white button or eight preset slots, and previews each choice on the device over Bluetooth.
 * onCreate wires Bluetooth first, then loads the scene's colour and the shared preset array, then
 * builds the wheel and the white button, which both read that state. The wheel, the white button
 * and the presets all change the one working stColor in place and send it to the device queue. The
 * swatch button pushes the current colour onto the front of the presets. Done stores the colour
 * and presets and sends the scene; Cancel restores the stored state.
 */
package au.com.cybeza.vibrancelabrary.Color;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Help.VibranceHelpActivity;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpData;
import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetooth;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetoothConnection;
import au.com.cybeza.vibrancelabrary.Support.CustomView.SquareButton;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceScene;

public class VibranceColorActivity extends BaseActivity
{
    private final String TAG = getClass().getSimpleName();
    /**
     * The three arrays are sized from this, but setSelectButtonAndPreset looks up exactly eight
     * view ids, so changing the count needs matching layout ids.
     */
    final int COUNT_OF_PRESET_BUTTON = 8;
    /**
     * The SquareButton inside each preset container; its GradientDrawable background shows the
     * preset's fill colour.
     */
    private SquareButton[] presetButtons = new SquareButton[COUNT_OF_PRESET_BUTTON];
    /**
     * Preset containers; their background switches between the white border (selected) and the
     * grey border (not selected).
     */
    private LinearLayout[] presetViews = new LinearLayout[COUNT_OF_PRESET_BUTTON];
    private ImageView ivColor;
    /**
     * Current rotation of the wheel in the units Utils uses; the picked colour is always derived
     * from this value.
     */
    private float startAngle;
    /**
     * Reused for every rotation, so the wheel's transform builds up across calls.
     */
    private Matrix matrix = new Matrix();
    /**
     * Index of the highlighted preset, or -1 when none is selected.
     */
    private int selectedPreset = 0;
    private LinearLayout whiteButtonView;
    private VibranceBluetoothConnection device;
    /**
     * Large swatch that previews stColor.
     */
    private SquareButton selectedColorButton;
    // A preset whose hexColor is -1 is an empty slot
    private STColor[] presets = new STColor[COUNT_OF_PRESET_BUTTON];
    /**
     * Working colour, changed in place by setHexColor; doneDidClick stores this same object into
     * the scene.
     */
    private STColor stColor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: setBluetooth sets device and setSelectButtonAndPreset sets stColor,
        // selectedPreset and selectedColorButton, all of which the later setup steps and click
        // handlers read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_color);
        setBluetooth();
        setName();
        setSelectButtonAndPreset();
        setColorPicker();
        setWhiteButton();
    }

    // region Set
    private void setName()
    {
        TextView textViewName = findViewById(R.id.textView_color_name);
        textViewName.setText(dataBase.deviceInfos[dataBase.editingDevice].name);
    }

    private void setWhiteButton()
    {
        whiteButtonView = findViewById(R.id.vibrance_colour_selector_white_button);
        SquareButton whiteButton = whiteButtonView.findViewById(R.id.button_preset);
        whiteButtonView.setBackgroundResource(R.drawable.vibrance_round_border_grey);
        whiteButton.setColor(Color.WHITE);

        // White shows as selected only if the stored colour is pure white and no preset is
        // selected, so a white preset keeps the highlight on its own slot.
        if (stColor.hexColor == 0xFFFFFF && selectedPreset == -1)
        {
            whiteButtonSetSelect(true);
        }

        whiteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clears any preset highlight first, so only the white button ends up with a white
                // border.
                cancelPreset();

                whiteButtonSetSelect(true);

                stColor.setHexColor(0xFFFFFF);
                selectedColorButton.setColor(stColor.javaColor);
                device.sendColorToQueue(stColor);
            }
        });
    }

    private void whiteButtonSetSelect(Boolean selected)
    {
        if (selected)
        {
            whiteButtonView.setBackgroundResource(R.drawable.vibrance_round_border_white);
        } else
        {
            whiteButtonView.setBackgroundResource(R.drawable.vibrance_round_border_grey);
        }
    }

    private void setSelectButtonAndPreset()
    {
        presetViews[0] = findViewById(R.id.button_preset_0);
        presetViews[1] = findViewById(R.id.button_preset_1);
        presetViews[2] = findViewById(R.id.button_preset_2);
        presetViews[3] = findViewById(R.id.button_preset_3);
        presetViews[4] = findViewById(R.id.button_preset_4);
        presetViews[5] = findViewById(R.id.button_preset_5);
        presetViews[6] = findViewById(R.id.button_preset_6);
        presetViews[7] = findViewById(R.id.button_preset_7);

        VibranceScene scene = dataBase.scenes[dataBase.editingDevice][dataBase.editingScene];
        stColor = new STColor(scene.startColor.hexColor);
        selectedPreset = scene.selectedPreset;

        // This shares the database's array rather than copying it, so changes to presets write
        // straight into dataBase.presets even before doneDidClick saves them; Cancel reloads them.
        presets = dataBase.presets;

        selectedColorButton = findViewById(R.id.button_selected_button);
        Log.i(TAG, "setSelectButtonAndPreset: R:" + String.valueOf(stColor.red) + " G:" + String.valueOf(stColor.green) + " B:" + String.valueOf(stColor.blue));

        selectedColorButton.setColor(stColor.javaColor);

        for (int i = 0; i < COUNT_OF_PRESET_BUTTON; i++)
        {
            presetButtons[i] = presetViews[i].findViewById(R.id.button_preset);
        }

        for (int i = 0; i < presetButtons.length; i++)
        {
            presetViews[i].setBackgroundResource(R.drawable.vibrance_round_border_grey);

            final int finalI = i;
            presetButtons[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    presetDidClick(finalI);
                }
            });

            // This cast requires the preset button's background to be a GradientDrawable, or it
            // throws ClassCastException.
            GradientDrawable drawable = (GradientDrawable) presetButtons[i].getBackground();
            // Empty slots are filled black; filled slots take the preset's colour.
            if (presets[i].hexColor == -1)
            {
                presetButtons[i].setColor(R.color.background_color);
                drawable.setColor(getResources().getColor(R.color.black));
            }
            else
            {
                presetButtons[i].setColor(presets[i].javaColor);
                drawable.setColor(presets[i].javaColor);
                Log.i(TAG, "preset:" + String.valueOf(i) + " javaColor:  r:" + String.valueOf(presets[i].red) + " g:" + String.valueOf(presets[i].green) + " b:" + String.valueOf(presets[i].blue));
            }
        }

        // Assumes a stored selectedPreset is either -1 or in the range 0 to 7.
        if (selectedPreset != -1)
        {
            presetViews[selectedPreset].setBackgroundResource(R.drawable.vibrance_round_border_white);
            GradientDrawable drawable = (GradientDrawable) presetButtons[selectedPreset].getBackground();
            drawable.setColor(presets[selectedPreset].javaColor);
        }
    }

    private void setColorPicker()
    {
        // Converts the stored colour into a wheel angle, so the wheel opens already turned to that
        // colour.
        startAngle = Utils.getAngleFromColor(stColor.hexColor);
        ivColor = findViewById(R.id.iv_colorpicker);
        ivColor.setOnTouchListener(onTouchListener);
        // Runs after layout, when getWidth and getHeight return real sizes, so the rotation
        // centres on the middle of the view.
        ivColor.post(new Runnable()
        {
            @Override
            public void run()
            {
                float x = ivColor.getWidth() / 2.0F;
                float y = ivColor.getHeight() / 2.0F;
                matrix.set(ivColor.getImageMatrix());
                matrix.postRotate(startAngle, x, y);
                ivColor.setImageMatrix(matrix);
            }
        });
    }

    private void setBluetooth()
    {
        device = vibrance.bluetoothConnections[dataBase.editingDevice];
        // Replaces the listener on the shared Bluetooth object with one for this screen. Only the
        // start-writing callback does anything.
        vibrance.setOnBlueToothConnectingListener(new VibranceBluetooth.OnBlueToothConnectListener()
        {
            @Override
            public void OnBlueToothStartWriting(int index)
            {
                // Sends the current stColor directly each time writing starts, which is how the
                // wheel previews the colour while a drag is in progress.
                device.sendColor(stColor);
                return;
            }

            @Override
            public void OnBlueToothConnectFailed(int index)
            {
                return;
            }

            @Override
            public Boolean OnBlueToothConnectionFinished(int index, int type, int passcode)
            {
                // Returns true for every connection result.
                return true;
            }

            @Override
            public void OnBlueToothDataDidWrited(BluetoothGattCharacteristic characteristic, int index)
            {
                return;
            }

            @Override
            public void OnBlueToothDataDidDisconnected(int index)
            {
                return;
            }

            @Override
            public void OnBlueToothDataDidRead(BluetoothGattCharacteristic characteristic, int index)
            {
                return;
            }
        });
    }
    // endregion

    // region Methods
    private void cancelPreset()
    {
        // Deselect the current preset, if any.
        if (selectedPreset != -1)
        {
            presetViews[selectedPreset].setBackgroundResource(R.drawable.vibrance_round_border_grey);

            // Only a filled slot has its fill restored; an empty slot keeps its black fill.
            if (presets[selectedPreset].hexColor != -1)
            {
                GradientDrawable drawable = (GradientDrawable) presetButtons[selectedPreset].getBackground();
                drawable.setColor(presets[selectedPreset].javaColor);
            }

            selectedPreset = -1;
        }
    }
    // endregion

    // Color picker touch listener
    private View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Centre of the wheel view; all angles are measured around this point.
            float x = v.getWidth() / 2.0F;
            float y = v.getHeight() / 2.0F;

            float x1 = event.getX();
            float y1 = event.getY();

            int action = event.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    Log.i(TAG, "onTouch: ACTION_DOWN");

                    whiteButtonSetSelect(false);
                    cancelPreset();

                    // Starts the streaming mode that ACTION_UP and ACTION_CANCEL stop.
                    device.startWriting();

                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    Log.i(TAG, "MotionEvent.ACTION_MOVE - startAngle: " + String.valueOf(startAngle));

                    // Turns the wheel by the change in finger angle since the last event. For
                    // example, if startAngle is 30 and the finger is now at 45, rotate is 15, so
                    // the wheel turns 15 further and startAngle becomes 45.
                    float angle = Utils.getAngle(x, y, x1, y1);
                    float rotate = angle - startAngle;

                    if (Math.abs(rotate) > 0)
                    {
                        matrix.set(ivColor.getImageMatrix());
                        matrix.postRotate(rotate, x, y);
                        ivColor.setImageMatrix(matrix);
                    }
                    // Tracks the finger even when rotate is zero, so the next delta is measured
                    // from the latest position.
                    startAngle = angle;
                    v.setTag(startAngle);

                    stColor.setHexColor(Utils.getColorByAngle(startAngle));
                    selectedColorButton.setColor(stColor.javaColor);

                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    Log.i(TAG, "onTouch: ACTION_UP");

                    stColor.setHexColor(Utils.getColorByAngle(startAngle));
                    selectedColorButton.setColor(stColor.javaColor);

                    // Stops streaming before queuing the final colour, so the last colour queued
                    // matches where the wheel came to rest.
                    device.stopWriting();
                    device.sendColorToQueue(stColor);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    Log.i(TAG, "onTouch: ACTION_CANCEL");

                    // As ACTION_UP: setHexColor keeps red, green, blue and javaColor in step.
                    stColor.setHexColor(Utils.getColorByAngle(startAngle));
                    selectedColorButton.setColor(stColor.javaColor);

                    device.stopWriting();
                    device.sendColorToQueue(stColor);

                    break;
                }
            }
            // Consuming every event, ACTION_DOWN included, keeps the move and up events of the
            // gesture coming to this listener.
            return true;
        }
    };

    // region Button click method
    public void selectedColorDidClick(View view)
    {
        whiteButtonSetSelect(false);

        // Keeps white as white; any other colour is read again from the wheel angle.
        if (stColor.hexColor != 0xFFFFFF)
        {
            stColor.setHexColor(Utils.getColorByAngle(startAngle));
        }

        // cancel preset selection (the index would point at another colour after the shift)
        if (selectedPreset != -1)
        {
            presetViews[selectedPreset].setBackgroundResource(R.drawable.vibrance_round_border_grey);
            selectedPreset = -1;
        }

        // Shifts the presets one place right, newest at slot 0. Going from the last slot to the
        // first reads each left neighbour before it is overwritten: [A,B,...,H] becomes
        // [new,A,...,G] and H is dropped. Empty slots (-1) move along too. Colours are copied with
        // setHexColor into the existing STColor objects, so the shared database array sees the
        // change.
        for (int i = presets.length - 1; i >= 0; i--)
        {
            if (i == 0)
            {
                presets[i].setHexColor(stColor.hexColor);

                Log.i(TAG, "selectedColorDidClick: R:" + String.valueOf(stColor.red) + " G:" + String.valueOf(stColor.green) + " B:" + String.valueOf(stColor.blue));
            }
            else
            {
                presets[i].setHexColor(presets[i - 1].hexColor);
            }

            // Fills are updated only for slots that hold a colour after the shift.
            if (presets[i].hexColor != -1)
            {
                GradientDrawable drawable = (GradientDrawable) presetButtons[i].getBackground();
                drawable.setColor(presets[i].javaColor);
            }
        }

    }

    public void presetDidClick(int index)
    {
        Log.i(TAG, "click preset: " + String.valueOf(index));

        // Taps on empty slots are ignored.
        if (presets[index].hexColor != -1)
        {
            // Walks every slot so that only the tapped one keeps the white border, and refreshes
            // every fill, with empty slots shown black.
            for (int j = 0; j < presetButtons.length; j++)
            {
                if (index == j)
                {
                    selectedPreset = j;

                    presetViews[j].setBackgroundResource(R.drawable.vibrance_round_border_white);
                    stColor.setHexColor(presets[j].hexColor);
                }
                else
                {
                    presetViews[j].setBackgroundResource(R.drawable.vibrance_round_border_grey);
                }

                GradientDrawable drawable = (GradientDrawable) presetButtons[j].getBackground();
                if (presets[j].hexColor == -1)
                {
                    drawable.setColor(getResources().getColor(R.color.black));
                }
                else
                {
                    drawable.setColor(presets[j].javaColor);
                }
            }

            whiteButtonSetSelect(false);
            // The chosen preset colour is queued for the device straight away.
            device.sendColorToQueue(stColor);
        }
    }

    public void helpDidClick(View view)
    {
        // Sets the colour help topic on the shared help data before the help screen starts, so
        // that screen can read it.
        VibranceHelpData.shareHelpData().setHelpIndex(VibranceHelpData.HELP_INDEX_COLOR);
        Intent intent = new Intent(getApplicationContext(), VibranceHelpActivity.class);
        startActivity(intent);
    }

    public void doneDidClick(View view)
    {
        VibranceScene scene = dataBase.scenes[dataBase.editingDevice][dataBase.editingScene];

        // Stores the working STColor object itself, not a copy, then persists the scene through
        // updateScene.
        scene.startColor = stColor;
        scene.selectedPreset = selectedPreset;
        dataBase.updateScene();

        // presets already refers to dataBase.presets, so updatePreset saves the array that the
        // edits above changed in place.
        dataBase.presets = presets;
        dataBase.updatePreset();

        // Sends the saved scene to the device through the edited device's connection before the
        // screen closes.
        vibrance.bluetoothConnections[dataBase.editingDevice].sendSceneAtIndex(dataBase.editingScene);

        finish();
    }

    public void cancelDidClick(View view)
    {
        // Discarding the edit sends the stored database state back to the device, undoing colors
        // that were sent while editing. The presets array is shared with the database, so the
        // stored presets are read back into it, undoing a Save.
        device.sendDBDataToQueue();
        dataBase.loadPreset();

        finish();
    }
    // endregion
}
