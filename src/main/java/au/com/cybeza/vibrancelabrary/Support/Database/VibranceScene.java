/*
 * Holds the settings of one scene, identified by an int key, with defaults filled in by the
 * constructor; other code reads and writes its public fields directly, as the timer screen does
 * when it sets runTime.
 */
package au.com.cybeza.vibrancelabrary.Support.Database;

import au.com.cybeza.vibrancelabrary.Color.STColor;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceSetting;

public class VibranceScene {
    public int key;
    //持续时间-0表示一直持续
    public int runTime;

    //开始颜色
    public STColor startColor;

    //结束颜色
    public STColor stopColor;

    //开始白光
    public int startWhite;

    //结束白光
    public int stopWhite;

    //效果开关-0表示关闭
    public int flashSwitch;

    //效果
    public int flashIndex;

    //效果运行速度
    public int speed;

    //选择的预设
    public int selectedPreset;

    //生动度
    public int maxIntensity;

    public VibranceScene(int key) {
        this.key = key;
        this.runTime = 0;

        this.flashSwitch = 0;
        this.flashIndex = VibranceSetting.VIBRANCE_FX_COLOR_LOOP;
        this.speed = 100;

        //开始颜色为红色
        this.startColor = new STColor(0xff0000);
        // Unlike the red start colour, the stop colour starts at 0; both white levels and
        // maxIntensity start at 255 and speed at 100.
        this.stopColor = new STColor(0);
        this.startWhite = 255;
        this.stopWhite = 255;
        this.maxIntensity = 255;
        //-1表示没有选择预设
        this.selectedPreset = -1;
    }
}
