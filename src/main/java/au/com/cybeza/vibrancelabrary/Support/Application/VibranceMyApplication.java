/*
 * As soon as the application starts, registers a VibranceLifecycleHandler to receive the lifecycle
 * events of every activity in the app.
 */
package au.com.cybeza.vibrancelabrary.Support.Application;

import android.app.Application;

public class VibranceMyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new VibranceLifecycleHandler());
    }
}
