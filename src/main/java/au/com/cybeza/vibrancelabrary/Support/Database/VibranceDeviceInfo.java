/*
 * Holds one device record keyed by its uuid string; the constructor sets the other fields to
 * defaults: name "NAME", type TYPE_WW and passcode 0.
 */
package au.com.cybeza.vibrancelabrary.Support.Database;

//设备信息
public class VibranceDeviceInfo {
    public static final int TYPE_WW = 0;
    public static final int TYPE_RGB = 1;
    public static final int TYPE_WW_CW = 3;

    //用UUID来作为记录的唯一标识
    public String uuid;
    public String name;
    public int type;
    public int passcode;

    public VibranceDeviceInfo(String uuid) {
        this.uuid = uuid;
        this.name = "NAME";
        this.type = TYPE_WW;
        this.passcode = 0;
    }

}
