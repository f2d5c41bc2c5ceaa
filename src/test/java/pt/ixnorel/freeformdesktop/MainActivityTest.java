/*
 * Drives MainActivity under Robolectric through the JsBridge calls the page would make, and checks
 * what reaches the page by reading the recorded evaluateJavascript calls through PageCalls. A real
 * listener service instance posts and removes notifications, and a helper also sends the
 * receiver's broadcasts directly. This covers both the service path and the receiver's list logic.
 * JUnit builds a new instance per test method, so each test gets a freshly set-up activity and
 * service.
 */
package pt.ixnorel.freeformdesktop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Built at field initialisation, so every test starts with an activity that has been created,
     * started and resumed, with the page load already requested.
     */
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    JsBridge bridge = bridge(activity);
    FFDNotificationListenerService service = Robolectric.buildService(FFDNotificationListenerService.class).create().get();

    static JsBridge bridge(MainActivity activity) {
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    /**
     * Registers a launchable activity with a label and a red icon, so queryIntentActivities in
     * launchableApps finds it alongside the app itself.
     */
    void installApp(String pkg, String label) throws Exception {
        PackageManager pm = activity.getPackageManager();
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable(Color.RED));
    }

    /**
     * A small solid bitmap keeps encoding quick and still gives a pixel to sample.
     */
    static Bitmap colour(int red, int green, int blue) {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(red, green, blue));
        return bitmap;
    }

    /**
     * Idles the main looper first because callPage posts to the UI thread. It then parses the last
     * argument sent to the named function.
     */
    JSONArray page(String function) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONArray(PageCalls.last(activity, function));
    }

    List<String> notificationKeys() throws Exception {
        JSONArray list = page("setNotifications");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            keys.add(list.getJSONObject(i).getString("key"));
        }
        return keys;
    }

    /**
     * Posts through the shadow service and returns the key it assigned, which is the key the page
     * later receives.
     */
    String post(String pkg, int id) {
        Notification notification = new Notification.Builder(activity, "chat").setContentTitle("Title " + id)
                .setSmallIcon(Icon.createWithBitmap(colour(200, 100, 50))).build();
        return shadowOf(service).addActiveNotification(pkg, id, notification);
    }

    /**
     * Sends straight to the activity's receiver, so a test can script any sequence of events
     * without the service.
     */
    void broadcast(String event, String key, String name, boolean ongoing, boolean clearable) {
        activity.sendBroadcast(new Intent("pt.ixnorel.freeformdesktop.NOTIFICATION_LISTENER")
                .setPackage(activity.getPackageName()).putExtra("notification_event", event).putExtra("key", key)
                .putExtra("name", name).putExtra("isOngoing", ongoing).putExtra("isClearable", clearable));
    }

    @Test
    public void startLoadsThePageWithTheBridge() {
        assertEquals("file:///android_asset/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
    }

    @Test
    public void pageReadySendsThePrefsThenTheAppsWithIconAndSavedPosition() throws Exception {
        installApp("com.example.notes", "Notes");
        // The saved apps JSON places this package at 40, 90, and launchableApps must copy that
        // onto the matching app.
        bridge.setDAPrefs("[{\"packageName\":\"com.example.notes\",\"xPos\":40,\"yPos\":90}]");
        bridge.executeOnOnsenReady();
        // setPrefs is the first call the page gets, with zoom at its default of 100.
        assertTrue(PageCalls.of(activity).get(0).startsWith("setPrefs({\"zoom\":100,"));
        JSONArray apps = page("setApps");
        // The installed app comes before the app's own launcher entry. The own entry has no saved
        // position, so it keeps -1.
        JSONObject notes = apps.getJSONObject(0), own = apps.getJSONObject(1);
        assertEquals("Notes", notes.getString("iconName"));
        assertTrue(notes.getString("iconImage").startsWith("data:image/png;base64,"));
        assertEquals(40, notes.getInt("xPos"));
        assertEquals(90, notes.getInt("yPos"));
        assertEquals("Freeform Desktop", own.getString("iconName"));
        assertEquals(-1, own.getInt("xPos"));
    }

    @Test
    public void runAppAndStatusIconsStartTheirIntentsOrToast() throws Exception {
        installApp("com.example.notes", "Notes");
        bridge.runApp("com.example.notes");
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        bridge.wifiIconPressed();
        // Unresolved intents still count as started until checkActivities(true) below makes
        // startActivity fail for them.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        bridge.runApp("com.example.missing");
        // A package with no launch intent gives the toast that names it.
        assertEquals("Cannot open com.example.missing", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.btIconPressed();
        // With checking on, the settings intent fails and the toast falls back to the intent's
        // action.
        assertEquals("Cannot open android.settings.BLUETOOTH_SETTINGS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesComeBackAfterARestart() {
        bridge.setZoomPrefs(130);
        bridge.setDMPrefs(true);
        bridge.setDimScreenPrefs(true);
        bridge.setShowOngoingNotPrefs(true);
        bridge.setDTPrefs(true);
        bridge.setWallpaperPrefs("w");
        bridge.setDAPrefs("[]");
        bridge.goAmos();
        // The activity is torn down fully, so the values must come back from the saved preferences
        // rather than from the object.
        controller.pause().stop().destroy();

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(restarted).executeOnOnsenReady();
        // Keys appear in onAppReady's put order, and the apps entry is a quoted string, not an
        // array.
        assertEquals("{\"zoom\":130,\"darkMode\":true,\"dimScreen\":true,\"showOngoing\":true,\"dataType\":true,"
                + "\"wallpaper\":\"w\",\"apps\":\"[]\"}", PageCalls.last(restarted, "setPrefs"));
        // amos reports the flag that goAmos toggled before the restart.
        assertTrue(bridge(restarted).amos());
    }

    @Test
    public void wallpaperComesFromAPickedImageTheDeviceOrTheDefault() throws Exception {
        bridge.wallpaperBtnPressed();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick must send nothing to the page.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(PageCalls.last(activity, "setWallpaper"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        colour(0, 0, 255).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/1");
        // The picked image is a PNG, but showWallpaper re-encodes it, so the page receives a
        // quoted JPEG data URI with its slash escaped.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        String fromFile = PageCalls.last(activity, "setWallpaper");
        assertTrue(fromFile.startsWith("\"data:image\\/jpeg;base64,"));

        bridge.deviceWallpaperBtnPressed();
        // Request code 2 is STORAGE_PERMISSION_REQUEST; a denial only shows a toast.
        activity.onRequestPermissionsResult(2, new String[0], new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("Storage permission refused", ShadowToast.getTextOfLatestToast());
        WallpaperManager.getInstance(activity).setBitmap(colour(0, 255, 0));
        activity.onRequestPermissionsResult(2, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
        // The green device wallpaper gives a different data URI from the blue picked one.
        assertNotEquals(fromFile, PageCalls.last(activity, "setWallpaper"));

        bridge.defaultWallpaperBtnPressed();
        // The default button sends the quoted value that setDefaultWallpaper saves.
        assertEquals("\"\"", PageCalls.last(activity, "setWallpaper"));
    }

    @Test
    public void postedAndRemovedNotificationsReachThePageWithLabelAndGrayIcon() throws Exception {
        installApp("com.example.chat", "Chat");
        String key = post("com.example.chat", 1);
        StatusBarNotification sbn = service.getActiveNotifications()[0];
        // The posted notification is handed to the service's callback directly, and the resulting
        // broadcast reaches the activity's receiver.
        service.onNotificationPosted(sbn);
        assertEquals(List.of(key), notificationKeys());
        JSONObject shown = page("setNotifications").getJSONObject(0);
        // The name is the app label from installApp, not the package.
        assertEquals("Chat", shown.getString("name"));
        assertEquals("Title 1", shown.getString("title"));
        String icon = shown.getString("iconb64");
        assertTrue(icon.startsWith("data:image/png;base64,"));
        // 22 is the length of "data:image/png;base64,", so only the base64 payload is decoded.
        byte[] bytes = Base64.decode(icon.substring(22), Base64.DEFAULT);
        int pixel = BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0);
        // 200 * 0.3 + 100 * 0.59 + 50 * 0.11 = 124, to RGB 565's precision
        assertEquals(124, Color.red(pixel), 4);
        assertEquals(124, Color.green(pixel), 4);
        assertEquals(124, Color.blue(pixel), 4);

        // Removal must empty the page's list again.
        service.onNotificationRemoved(sbn);
        assertEquals(List.of(), notificationKeys());
    }

    @Test
    public void thePageListsClearsOneAndClearsAll() throws Exception {
        String first = post("com.example.a", 1);
        String second = post("com.example.b", 2);
        // Asks the service for the full list, which must hold both posted notifications.
        bridge.getActiveNotifications();
        assertEquals(List.of(first, second), notificationKeys());
        bridge.clearNotification(first);
        // The clear command travels as a broadcast, so the looper is idled before the service is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, service.getActiveNotifications()[0].getKey());
        assertEquals(1, service.getActiveNotifications().length);
        bridge.clearAllNotifications();
        // After clearall, a fresh listing comes back empty.
        bridge.getActiveNotifications();
        assertEquals(List.of(), notificationKeys());
    }

    @Test
    public void thePageListIsSortedAndHidesOngoingUnlessShown() throws Exception {
        // The events mimic a full listing, so nothing reaches the page until ListEnd.
        broadcast("ListStart", null, null, false, false);
        broadcast("ListElement", "zed", "Zed", false, true);
        broadcast("ListElement", "alpha", "Alpha", false, true);
        broadcast("ListElement", "unnamed", null, false, true);
        broadcast("ListElement", "fixed", "Fixed", false, false);
        broadcast("ListElement", "running", "Running", true, false);
        broadcast("ListEnd", null, null, false, false);
        // The ongoing notification is filtered out. The rest follow FFDNotification's order: the
        // one that is not clearable, then the unnamed one, then the others by name.
        assertEquals(List.of("fixed", "unnamed", "alpha", "zed"), notificationKeys());
        bridge.setShowOngoingNotPrefs(true);
        // The preference is read at send time, so the next single event sends the list again with
        // the ongoing one first. Alpha replaces its earlier copy rather than appearing twice.
        broadcast("added", "alpha", "Alpha", false, true);
        assertEquals(List.of("running", "fixed", "unnamed", "alpha", "zed"), notificationKeys());
    }
}
