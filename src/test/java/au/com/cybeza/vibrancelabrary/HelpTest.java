package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import au.com.cybeza.vibrancelabrary.Edit.VibranceEditMyLight;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

public class HelpTest extends AppTestBase {
    /**
     * The help screen loads a different page depending on the screen that opened it, and back
     * finishes it.
     */
    @Test
    public void helpOpensThePageOfTheScreenItCameFrom() throws Exception {
        savedLight("C0:00:00:00:00:01", 1, 7);
        ActivityController<VibranceMainActivity> main = launchConnected();

        tap(main.get(), "Help");
        ActivityController<VibranceHelpActivity> help = openNext(main, VibranceHelpActivity.class);
        assertPage(help, "My_Lights_Help_v3.html");
        help.get().onBackPressed();
        assertTrue(help.get().isFinishing());
        back(help, main);

        main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.button_name).performClick();
        ActivityController<VibranceEditMyLight> edit = openNext(main, VibranceEditMyLight.class);
        tap(edit.get(), "Help");
        assertPage(openNext(edit, VibranceHelpActivity.class), "Edit_My_Lights_Help_v2a.html");
    }

    /**
     * Checks both that the WebView loaded the page from the app's html assets and that the asset
     * itself exists.
     */
    private static void assertPage(ActivityController<VibranceHelpActivity> help, String page) throws Exception {
        WebView webView = help.get().findViewById(R.id.webView_help);
        assertEquals("file:///android_asset/html/" + page, shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = help.get().getAssets().open("html/" + page)) {
            // Reading at least one byte shows the asset is not empty. try-with-resources closes
            // the stream.
            assertTrue(in.read() != -1);
        }
    }
}
