/*
 * Holds one shared help selection. shareHelpData lazily creates a single static instance, and
 * setHelpIndex maps one of six index constants to a bundled HTML asset URL in helpPathString,
 * which callers read after choosing a screen's help. A new instance starts on the My Lights page.
 */
package au.com.cybeza.vibrancelabrary.Help;

public class VibranceHelpData {
    public static final int HELP_INDEX_MY_LIGHT = 0;
    public static final int HELP_INDEX_EDIT_MY_LIGHT = 1;
    public static final int HELP_INDEX_COLOR = 2;
    public static final int HELP_INDEX_FX = 3;
    public static final int HELP_INDEX_TIMER = 4;
    public static final int HELP_INDEX_CONFIG = 5;

    private int helpIndex;
    public String helpPathString;

    /**
     * Public, and filled lazily by shareHelpData without locking, so it stays null until the first
     * call.
     */
    public static VibranceHelpData helpData;
    public static VibranceHelpData shareHelpData(){
        if (helpData == null){
            helpData = new VibranceHelpData();
        }
        return helpData;
    }
    public VibranceHelpData() {
        setHelpIndex(HELP_INDEX_MY_LIGHT);
    }

    /**
     * An index outside 0 to 5 still updates helpIndex but matches no case, so helpPathString keeps
     * the page it pointed to before.
     */
    public void setHelpIndex(int index){
        helpIndex = index;
        switch (helpIndex){
            case HELP_INDEX_MY_LIGHT:
                helpPathString = "file:///android_asset/html/My_Lights_Help_v3.html";
                break;
            case HELP_INDEX_EDIT_MY_LIGHT:
                helpPathString = "file:///android_asset/html/Edit_My_Lights_Help_v2a.html";
                break;
            case HELP_INDEX_COLOR:
                helpPathString = "file:///android_asset/html/Colour_Selector_Help_v3.html";
                break;
            case HELP_INDEX_FX:
                helpPathString = "file:///android_asset/html/Select_Fx_Help_v2a.html";
                break;
            case HELP_INDEX_TIMER:
                helpPathString = "file:///android_asset/html/Edit_My_Show_Help_v2.html";
                break;
            case HELP_INDEX_CONFIG:
                helpPathString = "file:///android_asset/html/Device_Configuration_Help_v1.html";
                break;
        }
    }
}
