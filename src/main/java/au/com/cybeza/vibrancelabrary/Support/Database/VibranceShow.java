/*
 * Holds one show's schedule: an enable flag, a weekday bitmask, start and stop times and a scene
 * order of up to 32 entries, all with defaults set by the constructor.
 */
package au.com.cybeza.vibrancelabrary.Support.Database;

public class VibranceShow {
    public static final int MAX_COUNT_OF_SCENES = 32;

    public int key;

    //启动/关闭
    public int enable;

    //选择的星期
    public int weekDay;

    //开始小时
    public int startHour;

    //开始分钟
    public int startMin;

    //结束小时
    public int stopHour;

    //结束分钟
    public int stopMin;

    //开始的位置
    public int startScene;

    //结束的位置
    public int stopScene;

    //总长度
    public int totalScene;

    //场景数组,初始化从0到MAX_COUNT_OF_SCENES
    public int [] sceneOrders;

    public VibranceShow(int key) {
        sceneOrders = new int[MAX_COUNT_OF_SCENES];
        this.key = key;
        //每天都默认启动
        this.weekDay = 0xff;
        this.enable = 0;
        //默认18点启动
        this.startHour = 18;
        this.startMin = 0;
        //默认20点结束
        this.stopHour = 20;
        this.stopMin = 0;
        //一直保持从一号场景
        this.startScene = 0;
        this.stopScene = 0;
        this.totalScene = 1;
        // Fills sceneOrders with the identity order, so entry i holds i, from 0 to 31.
        for(int i = 0; i < MAX_COUNT_OF_SCENES; i++){
            sceneOrders[i] = i;
        }
    }
}
