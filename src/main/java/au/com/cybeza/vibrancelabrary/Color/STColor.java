/*
 * Splits a packed 0xRRGGBB integer into red, green and blue fields and keeps an opaque Android
 * colour int built from them; setting the hex value recomputes all of them.
 */
package au.com.cybeza.vibrancelabrary.Color;

import android.graphics.Color;

public class STColor
{
    private final String TAG = this.getClass().getSimpleName();

    public int hexColor;
    public int javaColor;    //opaque ARGB form of the RGB components
    public int red;
    public int green;
    public int blue;

    //region Constructor Methods
    public STColor(int hex)
    {
        setHexColor(hex);
    }
    //endregion

    //region Public Methods
    public void setHexColor(int aHexColor)
    {
        hexColor    = aHexColor;
        // Each shift and mask keeps one byte. For example, 0x12AB34 gives red 0x12, green 0xAB and
        // blue 0x34. Any alpha byte in the input is dropped, because javaColor is rebuilt with
        // alpha 255.
        red         = ((aHexColor >> 16) & 0xFF);
        green       = ((aHexColor >>  8) & 0xFF);
        blue        = ((aHexColor >>  0) & 0xFF);

        javaColor   = Color.argb(255, red, green, blue);
    }

    public int getHexColor()
    {
        return hexColor;
    }
    //endregion
}
