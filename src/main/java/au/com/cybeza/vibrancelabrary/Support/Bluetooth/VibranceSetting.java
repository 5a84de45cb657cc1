/*
 * Constants for talking to the device over Bluetooth LE: the GATT service and characteristic UUID
 * strings, the command codes and the effect codes. The class holds no state or behaviour, so
 * callers pass these values to whatever code builds and sends packets.
 */
package au.com.cybeza.vibrancelabrary.Support.Bluetooth;

public class VibranceSetting {

//Gatt
public static final String SERVICE_UUID = "A876F000-7F10-4D70-B606-7DF77C3EEE0C";
/**
 * Unlike the other two UUIDs, this one is a 16-bit value (0xF004) written in the standard
 * Bluetooth base UUID form. The other two share the service's own 128-bit base.
 */
public static final String UUID_RX = "0000F004-0000-1000-8000-00805F9B34FB";
public static final String UUID_TX = "A876F003-7F10-4D70-B606-7DF77C3EEE0C";
// Commands
public static final int   COMMAND_DISCONNECT_BLUETOOTH  = 0x1e;
public static final int   COMMAND_READ_DEVICE_INFO      = 0x1f;
public static final int   COMMAND_GET_CONFIG            = 0x21;
public static final int   COMMAND_SET_CONFIG            = 0x20;
public static final int   COMMAND_SET_PASSCODE          = 0x22;
public static final int   COMMAND_GET_CLOCK             = 0x25;
public static final int   COMMAND_SET_CLOCK             = 0x24;
public static final int   COMMAND_MANUAL_MODE           = 0x29;
public static final int   COMMAND_START_SHOW            = 0x2a;
public static final int   COMMAND_SET_SHOW_CONFIG       = 0x2b;
public static final int   COMMAND_SET_SHOW_SCENE_L      = 0x2c;
public static final int   COMMAND_SET_SHOW_SCENE_H      = 0x2d;
public static final int   COMMAND_SET_SCENE             = 0x2e;
// Effects
public static final int     VIBRANCE_FX_NONE = 0x00;
public static final int     VIBRANCE_FX_COLOR_LOOP = 0x01;
public static final int     VIBRANCE_FX_CROSS_FADE = 0x02;
public static final int     VIBRANCE_FX_RANDOM_COLOR = 0x03;
public static final int     VIBRANCE_FX_RANDOM_INTENSITY = 0x04;
public static final int     VIBRANCE_FX_FLASH = 0x05;
public static final int     VIBRANCE_FX_FADE_IN_AND_ZERO = 0x06;

}
