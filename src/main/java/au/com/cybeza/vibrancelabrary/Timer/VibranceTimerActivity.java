/*
 * Edits the on and off schedule of the show at dataBase.editingShow. onCreate loads that show into
 * the time array, the four pickers and the seven weekday buttons. Picker changes go only into
 * time, and the switch only toggles timeSwitch. Done writes the times and weekday bitmask to the
 * show, sets the run time of the editing scene on every light, saves both and sends scene, show
 * and config over each Bluetooth connection. Cancel closes without saving anything.
 */
package au.com.cybeza.vibrancelabrary.Timer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Help.VibranceHelpActivity;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpData;
import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetooth;
import au.com.cybeza.vibrancelabrary.Support.CustomView.CustomTimePicker;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceScene;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceShow;

public class VibranceTimerActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();

    private VibranceBluetooth holmanLight;
    private VibranceDataBase dataBase;
    //显示启动或关闭
    private TextView timeStatus;
    //开关按钮
    private int timeSwitch;

    //启动时间的小时和分钟,以及结束时间的小时和分钟
    //0索引表示启动的小时，1索引启动的分钟,2索引结束的小时，3索引结束的分钟
    private int[] time = new int[4];

    //日期按钮集合
    private ImageButton[] buttons;

    /**
     * Uses the same index order as time, so picker i reads and writes time[i].
     */
    private CustomTimePicker timePicker[] = new CustomTimePicker[4];

    final int TOTAL_WEEK_DAY = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_timer);

        dataBase = VibranceDataBase.shareLightDataBase(this);

        //开始编辑的索引
        int editShow = dataBase.editingShow;

        TextView textViewName = findViewById(R.id.textView_time_name);
        // editingShow is zero-based, so index 0 is shown as "Show 1".
        textViewName.setText("Show " + String.valueOf(editShow + 1));

        holmanLight = VibranceBluetooth.sharedInstance(this);

        // Must run before setWeekButtons, because it loads timeSwitch, which decides whether the
        // weekday buttons start enabled, and it assigns timeStatus, which tickBoxOnClick later
        // updates.
        setTimePickerAndSwitch();

        setWeekButtons();
    }

    /**
     * Flips the switch view, then enables or disables the pickers and weekday buttons to match and
     * records 1 or 0 in timeSwitch, which doneDidClick saves as show.enable.
     */
    public void tickBoxOnClick(View v){
        //设置选择框的状态,设置点击后直接切换状态
        v.setSelected(!v.isSelected());

        enableAllPicker(v.isSelected());
        setWeekButtonEnable(v.isSelected());
        if (v.isSelected()) {
            timeSwitch = 1;
            timeStatus.setText(R.string.enable);
        }else {
            timeSwitch = 0;
            timeStatus.setText(R.string.disable);
        }
    }

    //设置时间选择器
    private void setTimePickerAndSwitch(){
        VibranceShow show = dataBase.shows[dataBase.editingShow];

        timeSwitch = show.enable;
        Log.i(TAG, "load timeSwitch: " + String.valueOf(timeSwitch));
        time[0] = show.startHour;
        time[1] = show.startMin;
        time[2] = show.stopHour;
        time[3] = show.stopMin;

        ImageButton timeSwitchButton = findViewById(R.id.imageButton_time_switch);
        timeStatus = findViewById(R.id.textView_time_switch_status);

        timePicker[0] = findViewById(R.id.numberPicker_on_hour);
        timePicker[1] = findViewById(R.id.numberPicker_on_min);
        timePicker[2] = findViewById(R.id.numberPicker_off_hour);
        timePicker[3] = findViewById(R.id.numberPicker_off_min);

        //设置开关按钮状态
        if (timeSwitch == 1) {
            timeSwitchButton.setSelected(true);
            timeStatus.setText(R.string.enable);
            enableAllPicker(true);
        }else{
            timeSwitchButton.setSelected(false);
            timeStatus.setText(R.string.disable);
            enableAllPicker(false);
        }

        //时间选择器初始化
        for(int i = 0; i < timePicker.length; i++){
            timePicker[i].setValue(time[i]);
            //匿名内部类需要加final
            final int finalI = i;
            timePicker[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int timeBefore, int timeAfter) {
                    // Only the local copy changes here; the show is updated only when doneDidClick
                    // runs.
                    time[finalI] = timeAfter;
                }
            });
        }
    }

    private void enableAllPicker(Boolean enable){
        for(int i = 0; i < timePicker.length; i++) {
            timePicker[i].enablePicker(enable);
        }
    }


    //对星期的操作按钮设置,开关按钮都响应
    private void setWeekButtons(){
        //当前设置的索引
        VibranceShow show = dataBase.shows[dataBase.editingShow];
        LinearLayout view = findViewById(R.id.vibrance_view_week_buttons);

        //按下状态根据数据库显示
        buttons = new ImageButton[TOTAL_WEEK_DAY];
        buttons[0] = view.findViewById(R.id.imageButtonMon);
        buttons[1] = view.findViewById(R.id.imageButtonTue);
        buttons[2] = view.findViewById(R.id.imageButtonWed);
        buttons[3] = view.findViewById(R.id.imageButtonThu);
        buttons[4] = view.findViewById(R.id.imageButtonFri);
        buttons[5] = view.findViewById(R.id.imageButtonSat);
        buttons[6] = view.findViewById(R.id.imageButtonSun);

        //显示按钮状态并且设置点击事件
        for(int j = 0; j < TOTAL_WEEK_DAY; j++){
            // Bit j of weekDay drives button j, from Monday at bit 0 to Sunday at bit 6; for
            // example 0x11 selects Monday and Friday.
            if (((show.weekDay >> j) & 0x01) == 1) {
                buttons[j].setSelected(true);
            } else {
                buttons[j].setSelected(false);
            }

            // A click only toggles the selection; weekDay is rebuilt from these selections in
            // doneDidClick.
            buttons[j].setOnClickListener(new   View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击一下改为状态取反
                    view.setSelected(!view.isSelected());
                }
            });
        }

        //设置按钮是否可用
        if (timeSwitch == 1) {
            setWeekButtonEnable(true);
        }else{
            setWeekButtonEnable(false);
        }
    }

    private void setWeekButtonEnable(Boolean enable){
        for(int i = 0; i < TOTAL_WEEK_DAY; i++) {
            buttons[i].setEnabled(enable);
        }
    }

    public void helpDidClick(View v){
        //显示帮助
        VibranceHelpData.shareHelpData().setHelpIndex(VibranceHelpData.HELP_INDEX_TIMER);
        Intent intent = new Intent(getApplicationContext(), VibranceHelpActivity.class);
        startActivity(intent);
    }

    public void doneDidClick(View v) {
        VibranceShow show = dataBase.shows[dataBase.editingShow];
        //计算设置的时间长度多少秒
        int onSec = time[0] * 3600 + time[1] * 60;
        int offSec = time[2] * 3600 + time[3] * 60;
        int totalSec;
        //当天内结束
        if(offSec > onSec){
            totalSec = offSec - onSec;
        }else{
            //隔夜
            totalSec = 3600 * 24 - onSec + offSec;
        }

        show.enable = timeSwitch;
        Log.i(TAG, "save timeSwitch: " + String.valueOf(timeSwitch));
        show.startHour = time[0];
        show.startMin = time[1];
        show.stopHour = time[2];
        show.stopMin = time[3];

        //按钮选中位置的索引表示星期几
        show.weekDay = 0x0;
        // Rebuilds the mask from scratch, so the default bit 7 of 0xff is cleared once saved; with
        // only Monday and Friday selected the result is 0x01 | 0x10 = 0x11.
        for(int i = 0; i < TOTAL_WEEK_DAY; i++){
            if (buttons[i].isSelected()) {
                show.weekDay = show.weekDay | (0x1 << i);
            }
        }

        dataBase.updateShow();

        //把本次编辑的灯都下载执行时间
        for(int i = 0; i < dataBase.count(); i++) {
            // Each light has its own row of scenes; only the scene at editingScene gets the new
            // duration, replacing any earlier runTime, including 0.
            VibranceScene scene = dataBase.scenes[i][dataBase.editingScene];
            scene.runTime = totalSec;
        }
        dataBase.updateScene();

        //把所有的时间都设置一遍
        for(int i = 0; i < dataBase.count(); i++) {
            // Connection i is matched to light i of the database by index; for each light the
            // scene is sent first, then the show, then the config.
            holmanLight.bluetoothConnections[i].sendSceneAtIndex(dataBase.editingScene);
            holmanLight.bluetoothConnections[i].sendShowAtIndex(dataBase.editingShow);
            holmanLight.bluetoothConnections[i].sendConfig();
        }

        finish();
    }

    public void cancelDidClick(View v){
        // Closes without writing, so picker values and weekday selections made on this screen are
        // dropped.
        finish();
    }
}
