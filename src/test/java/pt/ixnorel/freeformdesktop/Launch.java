/*
 * Runs the app once outside a device. main starts the Phone test through JUnitCore, which launches
 * MainActivity under Robolectric and plays the page's ready call. It then prints what the page was
 * sent and what is on screen, and saves a picture of the screen. The process exits with 0 only
 * when the run succeeds.
 */
package pt.ixnorel.freeformdesktop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: Robolectric stands in for the phone and launches MainActivity. */
public class Launch {

    public static void main(String[] args) {
        // Set before JUnitCore starts, so Robolectric sees it when the runner initialises.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void start() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
            JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
            System.out.println("bridge: " + (bridge != null ? "Android" : "none"));
            // Robolectric runs no JavaScript: this is what the page does on load.
            bridge.executeOnOnsenReady();
            // Runs the UI-thread posts made by callPage, so the page calls are recorded before
            // they are printed.
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : PageCalls.of(activity)) {
                // Each call is cut to 100 characters because the data URIs for icons can be very
                // long.
                System.out.println("page call: " + call.substring(0, Math.min(call.length(), 100)));
            }
            // A banner counts as showing only when it has loaded and is actually on screen.
            System.out.println("banner shows: " + (activity.adController.adView.loaded && activity.adController.adView.isShown()));
            System.out.println("purchase button shows: " + activity.findViewById(ViewIds.purchasesBtn).isShown());

            View screen = activity.findViewById(ViewIds.mainLayout);
            // NATIVE graphics mode makes draw render real pixels, so the PNG shows the laid-out
            // screen.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/launch.png"));
            System.out.println("picture: target/launch.png");
        }
    }
}
