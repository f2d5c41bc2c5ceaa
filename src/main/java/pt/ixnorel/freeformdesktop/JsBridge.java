/*
 * Exposes @JavascriptInterface methods to the page in a WebView, each forwarding to the owning
 * MainActivity. They cover preference setters, notification requests, wallpaper actions, app
 * launching and toasts. Settings shortcuts build an Intent from an action string and pass it to
 * launchApp with a null package, whereas runApp passes a package and a null intent. WebView
 * invokes these methods on its own thread, not the UI thread, so the MainActivity methods they
 * reach run on that thread.
 */
package pt.ixnorel.freeformdesktop;

import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JsBridge {

	private MainActivity activity;

	public JsBridge(MainActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void defaultWallpaperBtnPressed() {
		activity.setDefaultWallpaper();
	}

	@JavascriptInterface
    public void deviceWallpaperBtnPressed() {
        activity.requestStoragePermission();
    }

	@JavascriptInterface
	public void phoneSignalIconPressed() {
	}
	
	@JavascriptInterface
	public void mobileDataIconPressed() {
		activity.launchApp( null, new Intent("android.settings.DATA_ROAMING_SETTINGS") );
	}
	
	@JavascriptInterface
	public void wifiIconPressed() {
		activity.launchApp( null, new Intent("android.settings.WIFI_SETTINGS") );
	}
	
	@JavascriptInterface
	public void btIconPressed() {
		activity.launchApp( null, new Intent("android.settings.BLUETOOTH_SETTINGS") );
	}
	
	@JavascriptInterface
	public void soundIconPressed() {
		activity.launchApp( null, new Intent("android.settings.SOUND_SETTINGS") );
	}
	
	@JavascriptInterface
	public void settingsIconPressed() {
		activity.launchApp( null, new Intent("android.settings.SETTINGS") );
	}
	
	@JavascriptInterface
	public void dateIconPressed() {
		activity.launchApp( null, new Intent("android.intent.action.SHOW_ALARMS") );
	}
	
	
	@JavascriptInterface
	public void batteryIconPressed() {
		activity.launchApp( null, new Intent("android.intent.action.POWER_USAGE_SUMMARY") );
	}

	@JavascriptInterface
	public void runApp(String p_pkg) {
		activity.launchApp(p_pkg, null);
	}

	@JavascriptInterface
	public void toast(String p_msg) {
		Toast.makeText(activity.getApplicationContext(), p_msg, Toast.LENGTH_SHORT).show();
	}	
	
	@JavascriptInterface
	public void toastLong(String p_msg) {
		Toast.makeText(activity.getApplicationContext(), p_msg, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void executeOnOnsenReady() {
		activity.onAppReady();
	}

	@JavascriptInterface
	public void goAmos() {
		activity.toggleAnarchyMode();
	}

	@JavascriptInterface
	public boolean amos() {
		// Reads the activity's anarchyMode field at call time, with no synchronisation with the UI
		// thread.
		return activity.anarchyMode;
	}

	@JavascriptInterface
	public void setDimScreenPrefs(boolean p_showDimScreen) {
		activity.setDimScreen( p_showDimScreen );
	}
	
	@JavascriptInterface
	public void setZoomPrefs(int p_zoom) {
		// The zoom value is passed through unchecked, so any int the page sends reaches saveZoom.
		activity.saveZoom( p_zoom );
	}
	
	@JavascriptInterface
	public void setShowOngoingNotPrefs(boolean p_showOngoingNot) {
		activity.setShowOngoing( p_showOngoingNot );
		
	}
	
	@JavascriptInterface
	public void setDMPrefs(boolean p_dark) {
		activity.saveDarkMode( p_dark );
	}

	@JavascriptInterface
	public void setDAPrefs(String p_appsJSON) {
		activity.saveAppsJson(p_appsJSON);
	}

	@JavascriptInterface
	public void setDTPrefs(boolean p_touch) {
		activity.saveDataType( p_touch );
	}
	
	@JavascriptInterface
	public void setWallpaperPrefs(String p_wallpaper) {
		activity.saveWallpaper( p_wallpaper );
	}


	@JavascriptInterface
	public void shutdownFFD() {
		activity.finish();
	}

	@JavascriptInterface
	public void getActiveNotifications() {
		// Returns nothing to JavaScript; any notification data has to reach the page by another
		// route.
		activity.requestNotificationList();
	}

	@JavascriptInterface
	public void clearAllNotifications() {
		activity.clearAllNotifications();
	}
	
	@JavascriptInterface
	public void clearNotification(String p_key) {
		activity.clearNotification(p_key);
	}

	@JavascriptInterface
	public boolean isAndroid33OrAbove() {
        // TIRAMISU is API level 33, so this is true on Android 13 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
	}

	@JavascriptInterface
	public void wallpaperBtnPressed() {
		activity.openFileChooserDialog();
	}
}
