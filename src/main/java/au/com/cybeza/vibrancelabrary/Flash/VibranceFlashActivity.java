/*
 * Edits the automatic effect of the scene being edited: which effect it uses, whether it is on,
 * and its speed. Every change is sent to the device over Bluetooth as a preview before it is
 * saved. The working state is kept in the speed field and in the adaptor's switchStatus and
 * flashIndex, all seeded from the scene. onCreate must call setUpListView before setSwitch,
 * because setSwitch writes to the adaptor and finds the flashStatus view that switchOnClick uses
 * later. Done copies the three values into the scene, calls updateScene and sends that scene.
 * Cancel leaves the scene unchanged and calls sendDBDataToQueue on the device's connection.
 */
package au.com.cybeza.vibrancelabrary.Flash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Help.VibranceHelpActivity;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpData;
import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetooth;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetoothConnection;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceSetting;
import au.com.cybeza.vibrancelabrary.Support.CustomView.SliderBar;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDeviceInfo;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceScene;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VibranceFlashActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();
    LinearLayout horizontalSlider;
    /**
     * The speed in hundredths of a second, shown as speed/100 with "s". Slider changes keep it at
     * 10 or more.
     */
    private int speed;
    private VibranceFlashAdaptor adaptor;
    private ImageButton flashSwitch;
    private TextView flashStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_flash);
        dataBase = VibranceDataBase.shareLightDataBase(this);

        TextView textViewName = findViewById(R.id.textView_flash_name);
        // The device name comes from the same editingDevice index that every later lookup uses.
        textViewName.setText(dataBase.deviceInfos[dataBase.editingDevice].name);

        setUpListView();
        setSwitch();
        setHorizontalSlider();
    }

    private void setSwitch(){
        // The adaptor needs switchStatus to grey out or highlight its rows. It must exist here, so
        // setUpListView has to run first.
        adaptor.switchStatus = dataBase.scenes[dataBase.editingDevice][dataBase.editingScene].flashSwitch;
        flashSwitch = findViewById(R.id.imageButton_flash_switch);
        flashStatus = findViewById(R.id.textView_flash_switch_status);
        if (adaptor.switchStatus == 1){
            flashSwitch.setSelected(true);
            flashStatus.setText(R.string.enable);
            setSliderEnable(true);
        }else{
            flashSwitch.setSelected(false);
            flashStatus.setText(R.string.disable);
            setSliderEnable(false);
        }
    }

    public void switchOnClick(View view) {
        final VibranceBluetoothConnection connection = vibrance.bluetoothConnections[dataBase.editingDevice];

        // The button's selected state is the on/off value. It is toggled first, and the slider,
        // status text and adaptor all follow from it.
        view.setSelected(!view.isSelected());
        setSliderEnable(view.isSelected());

        if (view.isSelected()){
            adaptor.switchStatus = 1;
            flashStatus.setText(R.string.enable);
        }else{
            adaptor.switchStatus = 0;
            flashStatus.setText(R.string.disable);
        }
        // Sent on both on and off, with the current effect and speed, so the device previews the
        // change at once. The scene is not updated until Done.
        connection.sendFlashToQueue(adaptor.flashIndex, view.isSelected(), speed);
        adaptor.notifyDataSetChanged();
    }

    /**
     * Both the switch setup and the switch click call this. It turns touch on the SeekBar on or
     * off and colours the custom SliderBar green or the disabled colour.
     */
    private void setSliderEnable(Boolean enable){
        // ---------> custom seekbar
        horizontalSlider = findViewById(R.id.view_vibrance_horizontal_slider);

        final SeekBar seekBar = horizontalSlider.findViewById(R.id.vibrance_horizontal_SeekBar);
        SliderBar bar = horizontalSlider.findViewById(R.id.vibrance_horizontal_sliderBar);

        final int enableColor = getResources().getColor(R.color.selected_green);
        int disableColor = getResources().getColor(R.color.disable_button_color);

        seekBar.setEnabled(enable);
        if (enable){
            bar.setColor(enableColor);
        }else {
            bar.setColor(disableColor);
        }
    }

    private void setHorizontalSlider(){
        final VibranceScene scene = dataBase.scenes[dataBase.editingDevice][dataBase.editingScene];
        // ---------> custom seekbar
        horizontalSlider = findViewById(R.id.view_vibrance_horizontal_slider);

        final SeekBar seekBar = horizontalSlider.findViewById(R.id.vibrance_horizontal_SeekBar);

        // The slider has 401 steps (0–400), and the same 400 is used to turn progress into speed
        // and into thumb position.
        seekBar.setMax(400);

        speed = scene.speed;
        // the slider runs inverted: progress = 400 - speed
        final int value = 400 - speed;

        // For example, a saved speed of 150 puts the slider at progress 250.
        seekBar.setProgress(value);
        setThumbValueAndPosition(value);

        final TextView textView = findViewById(R.id.light_textView_speed);
        final DecimalFormat f = new DecimalFormat("#0.00");

        float speedF = speed / 100f;
        // For example, speed 150 is shown as "1.50s".
        textView.setText(f.format(speedF) + "s");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // An editingScene of ALL_OFF turns off all slider updates.
                if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                    // For example, progress 250 gives 150 and "1.50s". Progress 395 gives 5, which
                    // is raised to 10 and shown as "0.10s". The thumb still moves to 395.
                    speed = 400 - progress;
                    if (speed < 10 ){
                        speed = 10;
                    }
                    // While the user drags, only the label and thumb change. Nothing is sent to
                    // the device until the touch ends.
                    Log.i(TAG, "speed: " + String.valueOf(speed));
                    setThumbValueAndPosition(progress);

                    float speedF = speed / 100f;
                    textView.setText(f.format(speedF) + "s");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                    Log.i(TAG, "onStartTrackingTouch: " + String.valueOf(speed));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStopTrackingTouch: ");
                if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                    // Speed is worked out again from the final progress, with the same floor of
                    // 10, so the value that is sent matches the label.
                    speed = 400 - seekBar.getProgress();
                    if (speed < 10 ){
                        speed = 10;
                    }

                    setThumbValueAndPosition(seekBar.getProgress());

                    float speedF = speed / 100f;
                    textView.setText(f.format(speedF) + "s");

                    // The preview is sent only while effects are on. When they are off, the new
                    // speed is only kept for Done.
                    if (adaptor.switchStatus == 1) {

                        vibrance.bluetoothConnections[dataBase.editingDevice].sendFlashToQueue(adaptor.flashIndex, true, speed);
                    }
                }
            }
        });
    }

    private void setThumbValueAndPosition(final int value){

        // 1. --- assigning the correct value
        horizontalSlider.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "value: " + String.valueOf(value));
                TextView thumb = horizontalSlider.findViewById(R.id.vibrance_horizontal_thrumb);
                thumb.setText("");

                // 2. --- assigning the correct position
                int viewWidth = horizontalSlider.getWidth();

                // 1. for the thumb
                float dxPerIndex = (viewWidth - thumb.getWidth())/400f;
                // For example, a slider 840 px wide with a 40 px thumb gives (840-40)/400 = 2 px
                // per step. Value 200 puts the thumb at x=400 and makes the bar 440 px wide.
                float dX = value*dxPerIndex;
                // 2. for the slider bar
                SliderBar bar = horizontalSlider.findViewById(R.id.vibrance_horizontal_sliderBar);

                ViewGroup.LayoutParams params = bar.getLayoutParams();
                // The bar extends to the thumb's far edge, so its width is the thumb offset plus
                // the thumb width.
                params.width = ((int)(dxPerIndex*value) + thumb.getWidth());
                bar.setLayoutParams(params);

                // 3. final action
                thumb.setX(dX);
            }
        });
    }

    private void setUpListView(){
        ListView listView = this.findViewById(R.id.listView_flash);
        ArrayList<String> titles = new ArrayList<String>();
        // RGB devices list six effects and other devices list four. The mapping from position to
        // effect below, and the reverse mapping in the adaptor, must keep this order.
        if (dataBase.deviceInfos[dataBase.editingDevice].type == VibranceDeviceInfo.TYPE_RGB){
            titles.add("Colour Loop");
            titles.add("Cross Fade");
            titles.add("Random Colour");
            titles.add("Random Intensity");
            titles.add("Flash");
            titles.add("Fade in and zero");
        }else{
            titles.add("Cross Fade");
            titles.add("Random Intensity");
            titles.add("Flash");
            titles.add("Fade in and zero");
        }

        adaptor = new VibranceFlashAdaptor(this, titles);
        listView.setAdapter(adaptor);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored while effects are switched off, so flashIndex changes only
                // while the switch is on.
                if (adaptor.switchStatus == 1) {

                    if (dataBase.deviceInfos[dataBase.editingDevice].type == VibranceDeviceInfo.TYPE_RGB) {
                        switch (i) {
                            case 0:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_COLOR_LOOP;
                                break;
                            case 1:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_CROSS_FADE;
                                break;
                            case 2:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_RANDOM_COLOR;
                                break;
                            case 3:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_RANDOM_INTENSITY;
                                break;
                            case 4:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_FLASH;
                                break;
                            case 5:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_FADE_IN_AND_ZERO;
                                break;
                        }
                    } else {
                        switch (i) {
                            case 0:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_CROSS_FADE;
                                break;
                            case 1:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_RANDOM_INTENSITY;
                                break;
                            case 2:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_FLASH;
                                break;
                            case 3:
                                adaptor.flashIndex = VibranceSetting.VIBRANCE_FX_FADE_IN_AND_ZERO;
                                break;
                        }
                    }
                    Log.i(TAG, "flashIndex: " + String.valueOf(adaptor.flashIndex));
                    adaptor.notifyDataSetChanged();

                    // Each chosen effect is previewed on the device at once, with the current
                    // speed.
                    vibrance.bluetoothConnections[dataBase.editingDevice].sendFlashToQueue(adaptor.flashIndex, true, speed);

                }
            }
        });
    }

    public void helpDidClick(View view) {
        VibranceHelpData.shareHelpData().setHelpIndex(VibranceHelpData.HELP_INDEX_FX);
        Intent intent = new Intent(getApplicationContext(), VibranceHelpActivity.class);
        startActivity(intent);
    }

    public void doneDidClick(View view) {
        // Only here are the working values written back to the scene. Before this, the database
        // scene keeps its old values.
        VibranceScene scene = dataBase.scenes[dataBase.editingDevice][dataBase.editingScene];
        scene.speed = speed;
        scene.flashSwitch = adaptor.switchStatus;
        scene.flashIndex = adaptor.flashIndex;
        dataBase.updateScene();

        vibrance.bluetoothConnections[dataBase.editingDevice].sendSceneAtIndex(dataBase.editingScene);

        finish();
    }

    public void cancelDidClick(View view) {
        // The scene is not modified on Cancel. The connection's sendDBDataToQueue is called before
        // closing.
        vibrance.bluetoothConnections[dataBase.editingDevice].sendDBDataToQueue();
        finish();
    }
}
