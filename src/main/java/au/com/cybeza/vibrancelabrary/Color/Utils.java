package au.com.cybeza.vibrancelabrary.Color;

import android.graphics.Color;

/**
 * Angle and colour helpers for the colour wheel. Angles are in degrees in [0, 360), and colours
 * are 0xRRGGBB without alpha.
 */
public class Utils
{
    /**
     * Hue angle of a 0xRRGGBB colour; for example 0xFF0000 gives 0, 0x00FF00 gives 120 and
     * 0x0000FF gives 240.
     */
    public static float getAngleFromColor(int rgb)
    {
        float[] hsv = new float[3];
        // The shifts take the red, green and blue bytes, so any alpha in the top byte is ignored.
        Color.RGBToHSV((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, hsv);
        return hsv[0];
    }

    /**
     * Angle of the point (x, y) around the centre (cx, cy) in screen coordinates, so it grows
     * clockwise, the same way Matrix.postRotate turns the wheel.
     */
    public static float getAngle(float cx, float cy, float x, float y)
    {
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        // atan2 gives -180..180 degrees; adding 360 and taking the remainder maps it into [0,
        // 360), e.g. -45 becomes 315.
        return (angle + 360f) % 360f;
    }

    /**
     * Full-saturation, full-value colour for the hue angle, as 0xRRGGBB.
     */
    public static int getColorByAngle(float angle)
    {
        float[] hsv = {angle, 1f, 1f};
        // HSVToColor sets alpha to 0xFF; the mask drops it to keep the 0xRRGGBB form.
        return Color.HSVToColor(hsv) & 0xFFFFFF;
    }
}
