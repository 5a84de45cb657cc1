/*
 * Holds one process-wide static Boolean flag that starts as false.
 */
package au.com.cybeza.vibrancelabrary;

public class VibranceHome {
    public static Boolean enable = false;
}
