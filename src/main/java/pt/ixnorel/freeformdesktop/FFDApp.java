/*
 * Application subclass whose onCreate adds nothing beyond calling the superclass.
 */
package pt.ixnorel.freeformdesktop;

import android.app.Activity;
import android.app.Application;

public class FFDApp extends Application {

    private Activity activity = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
