/*
 * Loads one help page into a WebView: onCreate reads helpPathString from the shared
 * VibranceHelpData, logs it and passes it to loadUrl.
 */
package au.com.cybeza.vibrancelabrary.Help;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;

/**
 * Shows the help page chosen through VibranceHelpData.setHelpIndex before this screen is started.
 */
public class VibranceHelpActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_help);

        // The path is read only once, here, so changing helpPathString later has no effect on a
        // help screen that is already open.
        String helpPath = VibranceHelpData.shareHelpData().helpPathString;
        Log.i(TAG, "onCreate: " + helpPath);

        WebView webView = findViewById(R.id.webView_help);
        webView.loadUrl(helpPath);
    }
}
