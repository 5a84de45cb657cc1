/*
 * Runs the main light screen: four slots, each with a vertical brightness slider, a name button, a
 * colour header and icons, plus a horizontal scene selector along the bottom. On each resume the
 * activity reloads the database and installs the Bluetooth listeners. It then rebuilds every slot
 * from dataBase.editingScene and finally reconnects to the saved devices. Dragging a slider writes
 * the scene's maxIntensity and, on release, pushes the data to that slot's connection. Bluetooth
 * callbacks update the icons, send a newly found device to the config screen, and check passcodes
 * for saved devices. Slot index i is shared by sliderViews, dataBase.deviceInfos,
 * dataBase.scenes[i] and vibrance.bluetoothConnections.
 */
package au.com.cybeza.vibrancelabrary;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Color.VibranceColorActivity;
import au.com.cybeza.vibrancelabrary.Edit.VibranceEditMyLight;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpActivity;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpData;
import au.com.cybeza.vibrancelabrary.Music.VibranceMusicActivity;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetooth;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetoothConnection;
import au.com.cybeza.vibrancelabrary.Support.CustomView.STHorizontalScrollButtonView;
import au.com.cybeza.vibrancelabrary.Support.CustomView.SliderBar;
import au.com.cybeza.vibrancelabrary.Support.CustomView.TopCircleView;
import au.com.cybeza.vibrancelabrary.Support.CustomView.VerticalSeekBar;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDeviceInfo;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceScene;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceShow;
import au.com.cybeza.vibrancelabrary.Timer.VibranceTimerActivity;

public class VibranceMainActivity extends BaseActivity {
    /**
     * Built from the runtime class's simple name and used as the tag for every log line here.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Four fixed slots. Filled by initAllFullSliderView, and every other view setter reads it, so
     * that method has to run before them.
     */
    LinearLayout sliderViews[] = new LinearLayout[4];
    /**
     * Filled by setVerticalSlider from each slot's layout, which also attaches a move listener to
     * each one.
     */
    VerticalSeekBar verticalSliders[] = new VerticalSeekBar[4];
    /**
     * Per-slot flag set true when a drag starts on a saved slot, and reset to false for all slots
     * on resume and on pause.
     */
    Boolean isSendingBrightnesses[] = new Boolean[4];
    /**
     * Non-null while a wrong-passcode dialog is scheduled or showing. It stops repeated mismatches
     * from queueing more dialogs and is cleared only by the dialog's Delete action.
     */
    private Handler wrongPasscodeDeleteHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_main);
        // With home disabled the button is only greyed here; homeDidClick checks the same flag and
        // does nothing.
        if (!VibranceHome.enable) {
            Button btn = findViewById(R.id.button_light_home);
            btn.setTextColor(ContextCompat.getColor(this, R.color.disable_text_color));
        }

        // Asks for fine location before any Bluetooth setup; the result is not waited for.
        loadPermissions();

        dataBase.loadAll();
        // Listeners are installed here and again in onResume, so Bluetooth callbacks always reach
        // this activity after it returns to the front.
        initBlueTooth();
    }

    /**
     * The show path touches the view directly and so must be called on the UI thread. The hide
     * path posts through runOnUiThread, so Bluetooth callbacks can call it too.
     */
    private void showFinding(Boolean show) {
        final LinearLayout view = findViewById(R.id.view_finding);
        if (show)
            view.setVisibility(View.VISIBLE);
        else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            });
    }

    private void showNoDeviceFound(Boolean show) {
        final LinearLayout view = findViewById(R.id.view_no_device_found);
        if (show) {
            view.setVisibility(View.VISIBLE);
            // A Handler built with no arguments uses the calling thread's looper, so this branch
            // has to run on the UI thread. The banner hides itself 2000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            }, 2000);
        } else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Field inherited from BaseActivity; it is reset on every resume.
        this.shouldAllowBack = false;

        Log.i(TAG, "onResume: ");

        // The database is reloaded before the views are built, so count(), scenes and names
        // reflect edits made on other screens.
        dataBase.loadAll();

        initBlueTooth();

        loadAndSetView();

        // Clears any drag flag left over from a drag that was interrupted by leaving the screen.
        for (int i = 0; i < isSendingBrightnesses.length; ++i)
            isSendingBrightnesses[i] = false;

        // Both banners are hidden in case finding was in progress when the screen was left.
        showFinding(false);
        showNoDeviceFound(false);

        sceneButton();

        // Runs last, after the listeners are set and the views are built, so connection callbacks
        // can update slots that already exist.
        vibrance.connectToAllSavedDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
        for (int i = 0; i < isSendingBrightnesses.length; ++i)
            isSendingBrightnesses[i] = false;

        // Hands the current scene edits, including slider intensities, to the database whenever
        // the screen leaves the foreground.
        dataBase.updateScene();
    }

    private void loadPermissions() {
        // On API levels below 21 nothing is checked or requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean permissionGranted = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                permissionGranted = true;

            // Request code 200 is the case that onRequestPermissionsResult switches on.
            if (permissionGranted) Log.i("loadPermissions: ", "permissionGranted");
            else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is examined; resultCode is never read, so any other request code
        // is logged as "BT OFF".
        if (requestCode == VibranceBluetooth.REQUEST_ENABLE_BT) {
            // if enable bluetooth
            Log.i(TAG, "onActivityResult: BT ON");
        } else {
            Log.i(TAG, "onActivityResult: BT OFF");
        }
    }

    /**
     * initAllFullSliderView comes first because it fills sliderViews for the three setters after
     * it. This runs on resume, on each scene switch and after a device is deleted.
     */
    private void loadAndSetView() {
        initAllFullSliderView();
        setTopView();
        setVerticalSlider();
        setAllIcon();

    }

    /**
     * A slot at index count() or above shows the "add" header. A saved slot shows a circle in the
     * scene's start colour for type 1 devices and white for other devices. When no scene is
     * selected (editingScene ALL_OFF, the "off" position), the circle is black.
     */
    private void setTopView() {
        LinearLayout[] topAddViews = new LinearLayout[4];
        LinearLayout[] topNormalViews = new LinearLayout[4];
        for (int i = 0; i < topAddViews.length; ++i) {
            topAddViews[i] = sliderViews[i].findViewById(R.id.viewTop_add);
            topNormalViews[i] = sliderViews[i].findViewById(R.id.viewTop_normal);
        }

        for (int i = dataBase.count(); i < topAddViews.length; ++i) {
            topAddViews[i].setVisibility(View.VISIBLE);
            topNormalViews[i].setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < dataBase.count(); ++i) {
            topAddViews[i].setVisibility(View.INVISIBLE);
            topNormalViews[i].setVisibility(View.VISIBLE);
            TopCircleView circleView = topNormalViews[i].findViewById(R.id.topCircleView_main_color);
            if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                // scenes is indexed [device][scene], so this is slot i's settings for the selected
                // scene.
                final VibranceScene scene = dataBase.scenes[i][dataBase.editingScene];
                if (dataBase.deviceInfos[i].type == VibranceDeviceInfo.TYPE_RGB)
                    circleView.setCircleColor(scene.startColor.javaColor);
                else
                    circleView.setCircleColor(Color.WHITE);
            } else {
                circleView.setCircleColor(Color.BLACK);
            }
        }
    }

    private void initAllFullSliderView() {
        sliderViews[0] = findViewById(R.id.view_full_slider_view_0);
        sliderViews[1] = findViewById(R.id.view_full_slider_view_1);
        sliderViews[2] = findViewById(R.id.view_full_slider_view_2);
        sliderViews[3] = findViewById(R.id.view_full_slider_view_3);

        // Shows the saved slots plus one extra "add" slot. For example, count 2 shows slots 0 to 2
        // and hides slot 3.
        for (int i = this.dataBase.count() + 1; i < 4; ++i)
            sliderViews[i].setVisibility(View.INVISIBLE);

        for (int i = 0; i < this.dataBase.count() + 1; ++i) {
            Log.i(TAG, "initAllFullSliderView: count" + String.valueOf(dataBase.count()));
            // When count is 4 the loop reaches i = 4, and this guard keeps it within the four
            // slots.
            if (i < 4)
                sliderViews[i].setVisibility(View.VISIBLE);
        }
        // Runs here because it needs sliderViews, which were just filled.
        setNameButton();
    }

    private void setVerticalSlider() {
        for (int i = 0; i < verticalSliders.length; ++i) {
            final int finalI = i;
            // Read for all four slots, but used only for saved ones (i < count()).
            final VibranceDeviceInfo info = this.dataBase.deviceInfos[i];
            verticalSliders[i] = sliderViews[i].findViewById(R.id.customVerticalSeekBar);
            SliderBar bar = sliderViews[i].findViewById(R.id.light_sliderBar);

            // Empty slots keep value 0 and their bar colour is left unchanged.
            int value = 0;
            if (i < dataBase.count())
                if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                    VibranceScene scene = dataBase.scenes[finalI][dataBase.editingScene];
                    // maxIntensity is kept on a 0 to 255 scale, while the listener below reads
                    // slider progress as 0 to 100.
                    value = scene.maxIntensity;
                    if (info.type == VibranceDeviceInfo.TYPE_RGB)
                        bar.setColor(scene.startColor.javaColor);
                    else
                        bar.setColor(Color.WHITE);
                    verticalSliders[i].setEnabled(true);
                } else {
                    value = 0;
                    verticalSliders[i].setEnabled(false);
                }

            verticalSliders[i].setValue(value);
            setThumbValueAndPosition(value, i);

            // This overrides the enabled state set above. A saved slot ends up enabled even while
            // in the "off" scene, but the listener ignores moves while editingScene is ALL_OFF.
            if (i >= dataBase.count())
                verticalSliders[i].setEnabled(false);
            else
                verticalSliders[i].setEnabled(true);

            // Captured per slot so the listener always talks to that slot's connection. Empty
            // slots get a listener too, but their slider is disabled.
            final VibranceBluetoothConnection device = vibrance.bluetoothConnections[finalI];
            final VerticalSeekBar slider = this.verticalSliders[i];
            this.verticalSliders[i].setOnSeekBarMoveListener(new VerticalSeekBar.OnSeekBarMoveListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value) {
                    if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                        // Maps percent to 0 to 255 and truncates. For example, progress 50 gives
                        // 0.5 × 255 = 127.5, stored as 127.
                        float progress = value / 100f;
                        float intensityF = progress * 255;
                        int intensity = (int) intensityF;
                        dataBase.scenes[finalI][dataBase.editingScene].maxIntensity = intensity;
                        setThumbValueAndPosition(dataBase.scenes[finalI][dataBase.editingScene].maxIntensity, finalI);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                        Log.i(TAG, "onStartTrackingTouch: " + String.valueOf(dataBase.scenes[finalI][dataBase.editingScene].maxIntensity));
                        // Marks which device is being edited and puts its connection into writing
                        // mode for the duration of the drag.
                        dataBase.editingDevice = finalI;
                        isSendingBrightnesses[finalI] = true;
                        device.startWriting();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.i(TAG, "onStopTrackingTouch: ");
                    if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                        // Reads the final progress from the slider itself rather than from the
                        // last move callback. For example, 100 gives 255.
                        int progress = slider.getProgress();
                        float progressF = progress / 100f;
                        float intensityF = progressF * 255;
                        int intensity = (int) intensityF;
                        dataBase.scenes[finalI][dataBase.editingScene].maxIntensity = intensity;
                        setThumbValueAndPosition(dataBase.scenes[finalI][dataBase.editingScene].maxIntensity, finalI);

                        // Writing mode ends before the database data and the selected scene are
                        // queued to the device.
                        device.stopWriting();

                        device.sendDBDataToQueue();
                        device.sendSceneAtIndex(dataBase.editingScene);
                    }
                }

            });

        }
    }

    /**
     * Posted to the slider, so it runs later on the UI thread and can be called from the seek
     * listeners and during setup. The label shows a percent: value 127 gives 127 / 255 = 0.498,
     * shown as 49.
     */
    private void setThumbValueAndPosition(final int value, final int index) {
        this.verticalSliders[index].post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "value: " + String.valueOf(value));
                TextView thumb = sliderViews[index].findViewById(R.id.light_thrumb);
                float percent = (float) value / 255;
                String displayString = String.valueOf((int) (percent * 100));
                thumb.setText(displayString);

                // The thumb moves over the slider height minus its own height. For example, height
                // 300 and thumb 40 give 260 px, so pixelsPerStep = 260 / 255, about 1.02 px.
                int viewHeight = verticalSliders[index].getHeight();
                float lengthOfThumbMovement = viewHeight - thumb.getHeight();
                float pixelsPerStep = lengthOfThumbMovement / 255;
                // y works out to (255 − value) × pixelsPerStep, so 255 puts the thumb at the top
                // (y 0) and 0 puts it at the bottom.
                float topY = 255 * pixelsPerStep;
                float bottomY = value * pixelsPerStep;
                float y = topY - bottomY;

                SliderBar sliderBar = sliderViews[index].findViewById(R.id.light_sliderBar);

                sliderBar.setY(y);
                ViewGroup.LayoutParams params = sliderBar.getLayoutParams();
                // The bar starts at the thumb's y and its height is value × pixelsPerStep plus the
                // thumb height. The two add up to the slider's height, so the bar always reaches
                // the bottom.
                int height = (int) (value * pixelsPerStep);
                params.height = height + thumb.getHeight();

                sliderBar.setLayoutParams(params);

                thumb.setY(y);
            }
        });
    }

    private void setNameButton() {
        final Button[] nameButtons = new Button[4];
        for (int i = 0; i < nameButtons.length; ++i) {
            nameButtons[i] = sliderViews[i].findViewById(R.id.button_name);

            final int finalI = i;
            nameButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the edit screen only for a saved slot, outside the "off" scene and
                    // while no search is running. editingDevice is set first so the edit screen
                    // knows which slot to edit.
                    if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                        if (finalI < dataBase.count() && !vibrance.isFinding()) {
                            dataBase.editingDevice = finalI;
                            Intent intent = new Intent(getApplicationContext(), VibranceEditMyLight.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        // Empty slots get a fixed label, and saved slots show the name stored for that device.
        for (int i = dataBase.count(); i < nameButtons.length; ++i)
            nameButtons[i].setText("Add Light Source");

        for (int i = 0; i < dataBase.count(); ++i)
            nameButtons[i].setText(dataBase.deviceInfos[i].name);
    }

    /**
     * Empty slots get dimmed icons. For saved slots, the FX icon follows the current scene's
     * flashSwitch. The Bluetooth icon is lit only while connected. In the "off" scene, the FX icon
     * keeps whatever it showed before.
     */
    private void setAllIcon() {
        for (int i = dataBase.count(); i < 4; ++i) {
            setFxIconOn(false, i);
            setBluetoothIconOn(false, i);
        }

        for (int i = 0; i < dataBase.count(); ++i) {
            if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                if (dataBase.scenes[i][dataBase.editingScene].flashSwitch == 1)
                    setFxIconOn(true, i);
                else
                    setFxIconOn(false, i);
            }

            Boolean isConnected = false;

            // Only STATE_CONNECTED lights the icon; any other state counts as disconnected.
            if (vibrance.bluetoothConnections[i].state == VibranceBluetoothConnection.STATE_CONNECTED)
                isConnected = true;

            setBluetoothIconOn(isConnected, i);
        }
    }

    /**
     * Wrapped in runOnUiThread because the Bluetooth callbacks call it. The icon has three looks:
     * connected is white at full alpha, saved but disconnected takes the disconnected colour at
     * full alpha, and an empty slot is white at alpha 48.
     */
    private void setBluetoothIconOn(final Boolean on, final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView icon = sliderViews[index].findViewById(R.id.imageView_icon_bluetooth);
                int color;
                if (on) {
                    color = R.color.white;
                    icon.setImageAlpha(255);
                } else {
                    if (index < dataBase.count()) {
                        color = R.color.bluetooth_icon_disconnected;
                        icon.setImageAlpha(255);
                    } else {
                        color = R.color.white;
                        icon.setImageAlpha(48);
                    }
                }
                icon.setColorFilter(getResources().getColor(color));
            }
        });
    }

    /**
     * Unlike the Bluetooth icon, this touches the view directly and must be called on the UI
     * thread.
     */
    private void setFxIconOn(Boolean on, int index) {
        ImageView icon = sliderViews[index].findViewById(R.id.imageView_icon_flash);
        if (on)
            icon.setImageAlpha(255);
        else
            icon.setImageAlpha(48);
    }

    private void sceneButton() {
        STHorizontalScrollButtonView stHorizontalScrollButtonView = findViewById(R.id.STHorizontalScrollButtonView);
        // There are five buttons. Index 0 is "off" (editingScene ALL_OFF), and index n maps to scene
        // or show n - 1.
        stHorizontalScrollButtonView.setCount(5);
        // Selects button 0 for the "off" scene, and editingScene + 1 otherwise.
        if (dataBase.editingScene == VibranceBluetooth.ALL_OFF)
            stHorizontalScrollButtonView.setSelectedAtIndex(0);
        else
            stHorizontalScrollButtonView.setSelectedAtIndex(dataBase.editingScene + 1);

        // Each show's icon sits on button i + 1. With no saved devices every show's enable is
        // forced to 0 and the bottom button is disabled, so all show icons are hidden.
        for (int i = 0; i < dataBase.countOfShow; ++i) {
            VibranceShow show = dataBase.shows[i];
            if (dataBase.count() == 0) {
                show.enable = 0;
                stHorizontalScrollButtonView.setBottomButtonEnable(false);
            } else {
                stHorizontalScrollButtonView.setBottomButtonEnable(true);
            }

            if (show.enable == 1)
                stHorizontalScrollButtonView.setIconHiddenAtIndex(false, i + 1);
            else
                stHorizontalScrollButtonView.setIconHiddenAtIndex(true, i + 1);
        }

        // Runs after the enable flags above were cleared, when a show is still selected but no
        // devices are saved.
        if (dataBase.count() == 0 && dataBase.editingShow != VibranceBluetooth.ALL_OFF)
            dataBase.updateShow();

        // The "off" button never shows an icon.
        stHorizontalScrollButtonView.setIconHiddenAtIndex(true, 0);

        stHorizontalScrollButtonView.setOnSTButtonClickListener(new STHorizontalScrollButtonView.OnSTButtonClickListener() {
            @Override
            public void OnSTButtonClicked(int index) {
                // Scene and show move together. Button n selects scene and show n − 1, and button
                // 0 selects ALL_OFF for both.
                if (index != 0) {
                    dataBase.editingScene = index - 1;
                    dataBase.editingShow = index - 1;
                } else {
                    dataBase.editingScene = VibranceBluetooth.ALL_OFF;
                    dataBase.editingShow = VibranceBluetooth.ALL_OFF;
                }

                loadAndSetView();

                // After the views are rebuilt, each saved connection either has the database data
                // queued or is sent the off command.
                if (dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
                    for (int i = 0; i < dataBase.count(); ++i)
                        vibrance.bluetoothConnections[i].sendDBDataToQueue();
                } else
                    for (int i = 0; i < dataBase.count(); ++i)
                        vibrance.bluetoothConnections[i].sendOff();
            }

            @Override
            public Boolean OnSTButtonWillClick(int indexBefore, int indexAfter) {

                // Returning false cancels the switch. A switch is refused while a search is
                // running or when the same button is pressed again.
                if (vibrance.isFinding()) {
                    return false;
                }

                if (indexBefore == indexAfter)
                    return false;

                // Saves the scene being left, unless leaving "off". For example, moving from
                // button 3 saves scene 2.
                if (indexBefore != 0) {
                    dataBase.updateSceneWithSceneNumber(indexBefore - 1);
                }

                return true;
            }

            @Override
            public void OnSTBottomButtonClicked(int index) {
                // The bottom button opens the timer only on the button that is already selected,
                // and never on "off". For example, editingScene 1 responds only to index 2.
                if (index == dataBase.editingScene + 1 && index != 0) {
                    Intent intent = new Intent(getApplicationContext(), VibranceTimerActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initBlueTooth() {
        vibrance.setOnBlueToothScannedListener(new VibranceBluetooth.OnBlueToothScannedListener() {
            @Override
            public void OnScanFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFinding(false);
                        showNoDeviceFound(true);
                        // Scan failures concern the "add" slot at index count(), so that slot's
                        // icon is greyed.
                        setBluetoothIconOn(false, dataBase.count());
                    }
                });
            }
        });

        vibrance.setOnBlueToothConnectingListener(new VibranceBluetooth.OnBlueToothConnectListener() {
            @Override
            public Boolean OnBlueToothConnectionFinished(final int index, final int type, final int passcode) {
                Log.i(TAG, "index: " + String.valueOf(index) + " , count: " + String.valueOf(dataBase.count()));
                setBluetoothIconOn(true, index);

                // A device connected at index count() was found by a search from the "add" slot.
                // On the UI thread it is recorded as a new light with its address and type, made
                // the editing device, and handed to the config screen. The method returns true
                // before that runnable runs.
                if (index == dataBase.count()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "runOnUiThread: ");
                            showFinding(false);
                            dataBase.addNewLightTempDataWithUUID(vibrance.bluetoothConnections[index].mGatt.getDevice().getAddress(), type);
                            dataBase.editingDevice = index;

                            Intent intent = new Intent(VibranceMainActivity.this, VibranceConfigActivity.class);
                            startActivity(intent);
                        }
                    });
                    return true;

                } else {
                    // For a saved slot, the passcode reported by the device is compared with the
                    // stored one. Equality is checked first, so a stored 0 that matches a reported
                    // 0 is accepted without sending anything.
                    int savedPasscode = dataBase.deviceInfos[index].passcode;
                    Log.i(TAG, "checking passcode for device " + String.valueOf(index));
                    if (passcode == savedPasscode) {
                        Log.i(TAG, "savedPasscode == passcode: ");
                        return true;
                    }

                    // A reported passcode of 0 is accepted, and the stored passcode is written to
                    // the device.
                    if (passcode == 0) {
                        Log.i(TAG, "savedPasscode == 0: ");
                        vibrance.bluetoothConnections[index].sendPasscode(savedPasscode);
                        return true;
                    }

                    // Every connection attempt is cancelled, and the delete dialog appears 1000 ms
                    // later. The handler check keeps further mismatches from scheduling another
                    // dialog until Delete clears it.
                    if (passcode != savedPasscode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "savedPasscode != passcode: ");
                                vibrance.cancelAllConnecting();
                                if (wrongPasscodeDeleteHandler == null) {
                                    wrongPasscodeDeleteHandler = new Handler();
                                    wrongPasscodeDeleteHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            passcodeNotEqualDialog(index);
                                        }
                                    }, 1000);
                                }
                            }
                        });

                        return false;
                    }
                }

                return true;
            }

            @Override
            public void OnBlueToothConnectFailed(final int index) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBluetoothIconOn(false, index);
                    }
                });
            }

            @Override
            public void OnBlueToothStartWriting(int index) {
                // Once writing starts on a connection that exists, the database data is queued for
                // it.
                if (vibrance.bluetoothConnections[index] != null)
                    vibrance.bluetoothConnections[index].sendDBDataToQueue();
            }

            @Override
            public void OnBlueToothDataDidWrited(BluetoothGattCharacteristic characteristic, int index) {

            }

            @Override
            public void OnBlueToothDataDidRead(BluetoothGattCharacteristic characteristic, int index) {

            }

            @Override
            public void OnBlueToothDataDidDisconnected(final int index) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBluetoothIconOn(false, index);

                        // A disconnect on the "add" slot during a search is shown as "no device
                        // found" instead of the finding banner.
                        if (vibrance.isFinding() && index == dataBase.count()) {
                            showFinding(false);
                            showNoDeviceFound(true);
                        }
                    }
                });
            }
        });
    }

    private void passcodeNotEqualDialog(final int index) {
        AlertDialog.Builder builder;
        // Uses the Material alert theme on API 21 and above. The dialog has only a Delete button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);

        builder.setTitle("Warning")
                .setMessage("Passcode was not equal. please pass delete button to delete device " + dataBase.deviceInfos[index].name + ".")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The connection is removed and the indexes are refreshed before
                                // the database entry is deleted, so connections and device infos
                                // keep matching slot indexes (the refresh shifts from
                                // editingDevice). The handler is cleared so a later mismatch can
                                // show the dialog again.
                                dataBase.editingDevice = index;
                                vibrance.bluetoothConnections[index].removeDevice();
                                vibrance.refreshBluetoothConnectionIndex();
                                dataBase.deleteDeviceAtIndex(index);
                                loadAndSetView();
                                wrongPasscodeDeleteHandler = null;
                                vibrance.connectToAllSavedDevice();
                            }
                        });
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Both top buttons behave the same. The loop finds the slot whose left or right button is the
     * clicked view.
     */
    private void leftRightButtonAction(View view) {
        for (int i = 0; i < sliderViews.length; ++i) {
            final Button leftButton = sliderViews[i].findViewById(R.id.button_top_left);
            final Button rightButton = sliderViews[i].findViewById(R.id.button_top_Right);
            // Assigned on every pass, so after a break it holds the clicked slot. When no branch
            // breaks, the loop runs to the end and it finishes as 3.
            dataBase.editingDevice = i;
            if (view == leftButton) {
                if (vibrance.isFinding() || dataBase.editingScene == VibranceBluetooth.ALL_OFF) {
                    break;
                }

                // A click on the "add" slot starts a search. Results come back through
                // OnBlueToothConnectionFinished with index count().
                if (i == dataBase.count()) {
                    vibrance.startFinding();
                    showFinding(true);
                    break;
                }

                // Only type 1 devices open the colour screen. Clicks on other saved devices fall
                // through without action.
                if (dataBase.deviceInfos[i].type == VibranceDeviceInfo.TYPE_RGB) {
                    Intent intent = new Intent(getApplicationContext(), VibranceColorActivity.class);
                    startActivity(intent);
                    break;
                }
            }

            if (view == rightButton) {
                if (vibrance.isFinding() || dataBase.editingScene == VibranceBluetooth.ALL_OFF) {
                    break;
                }

                if (i == dataBase.count()) {
                    vibrance.startFinding();
                    showFinding(true);
                    break;
                }

                if (dataBase.deviceInfos[i].type == VibranceDeviceInfo.TYPE_RGB) {
                    Intent intent = new Intent(getApplicationContext(), VibranceColorActivity.class);
                    startActivity(intent);
                    break;
                }

            }
        }
    }

    /**
     * Public with a single View parameter, the signature a layout's onClick attribute requires;
     * the same applies to the handlers below.
     */
    public void leftTopButtonDidClick(View view) {
        Log.i(TAG, "Left ");
        leftRightButtonAction(view);
    }

    public void rightTopButtonDidClick(View view) {
        Log.i(TAG, "Right: ");
        leftRightButtonAction(view);
    }

    public void musicDidClick(View view) {
        Intent intent = new Intent(getApplicationContext(), VibranceMusicActivity.class);
        startActivity(intent);
    }

    public void homeDidClick(View view) {
        if (VibranceHome.enable) {
            // Runs only when home is enabled. It sets the BaseActivity flag, disconnects each
            // saved connection and then closes the screen.
            isHomeClicked = true;
            for (int i = 0; i < dataBase.count(); ++i)
                vibrance.bluetoothConnections[i].disConnect();
            finish();
        }
    }

    public void helpDidClick(View view) {
        // The help screen reads this index, so it is set before the activity starts.
        VibranceHelpData.shareHelpData().setHelpIndex(VibranceHelpData.HELP_INDEX_MY_LIGHT);
        Intent intent = new Intent(getApplicationContext(), VibranceHelpActivity.class);
        startActivity(intent);
    }

}
