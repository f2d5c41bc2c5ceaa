/*
 * Hosts a local web page as the desktop and feeds it everything it shows. onCreate loads the page
 * and registers the notification receiver; when the page reports it is ready through JsBridge,
 * onAppReady pushes the saved preferences, the launchable apps and a request for notifications.
 * Every push goes through callPage, which posts a JavaScript call to the UI thread. Notifications
 * arrive as broadcasts from the listener service, collect in the notifications list, and reach the
 * page sorted and filtered, while commands go back to the service by broadcast. One
 * SharedPreferences file holds every setting, and its purchased flag decides whether the banner is
 * hidden or consent is gathered.
 */
package pt.ixnorel.freeformdesktop;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows the desktop page, which calls in through JsBridge, and joins it to the notification
 * listener, the purchase and the ads.
 */
public class MainActivity extends Activity implements BillingManager.PurchaseListener, AdController.AdHost {

	/**
	 * Request code that onActivityResult matches to pick out the wallpaper picker's answer.
	 */
	static final int PICK_WALLPAPER_REQUEST = 1;
	/**
	 * Request code for the storage permission prompt that requestStoragePermission starts.
	 */
	static final int STORAGE_PERMISSION_REQUEST = 2;

	/**
	 * Mirrors the anarchyMode preference; toggleAnarchyMode flips both together so they stay
	 * equal.
	 */
	boolean anarchyMode;
	SharedPreferences prefs;
	WebView webView;
	BillingManager billingManager;
	AdController adController;
	/**
	 * Current notifications, one per key. Only the receiver changes it, on the main thread, and
	 * sendNotifications sorts it in place before each send.
	 */
	List<FFDNotification> notifications = new ArrayList<>();

	/**
	 * Rebuilds the list from the listener service's broadcasts. ListStart empties it, ListElement
	 * events add without sending, and ListEnd sends once, so a listing of five notifications gives
	 * one page call rather than five. Any other event is a single change that is sent at once.
	 */
	BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context p_context, Intent p_intent) {
			String event = p_intent.getStringExtra("notification_event");
			if ("ListStart".equals(event)) {
				notifications.clear();
			} else if ("ListEnd".equals(event)) {
				sendNotifications();
			} else {
				FFDNotification notification = new FFDNotification(p_intent.getStringExtra("package"),
						p_intent.getStringExtra("name"), p_intent.getStringExtra("title"),
						p_intent.getStringExtra("text"), p_intent.getStringExtra("key"),
						p_intent.getBooleanExtra("isOngoing", false), p_intent.getBooleanExtra("isClearable", true),
						p_intent.getStringExtra("iconb64"));
				// Notifications are equal by key, so this drops the earlier copy of the same one.
				notifications.remove(notification);
				// A removal stops after the remove above; a posted or updated notification goes
				// back in with its newest data.
				if (!"removed".equals(event)) {
					notifications.add(notification);
				}
				if (!"ListElement".equals(event)) {
					sendNotifications();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Loaded before anything else, since isPurchased at the end of onCreate and every save
		// method read or write this file.
		prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		anarchyMode = prefs.getBoolean("anarchyMode", false);

		webView = findViewById(ViewIds.webview);
		// JavaScript must be on for the page to run and to reach the bridge, which the page sees
		// as the global Android.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(this), "Android");
		webView.loadUrl("file:///android_asset/index.html");

		// Registered before the page can report ready, because onAppReady asks the service for a
		// list and the answer comes back through this receiver. RECEIVER_NOT_EXPORTED keeps other
		// apps' broadcasts out.
		registerReceiver(notificationReceiver,
				new IntentFilter("pt.ixnorel.freeformdesktop.NOTIFICATION_LISTENER"), RECEIVER_NOT_EXPORTED);

		// Built before the billing manager starts, because onPurchased, which the manager calls
		// back on this activity, uses adController.
		adController = new AdController(this, findViewById(ViewIds.adView), findViewById(ViewIds.partialLayout), this,
				getString(R.string.ad_unit_id), true, true);

		billingManager = new BillingManager(getString(R.string.product_id), getString(R.string.public_key), this, this);
		billingManager.init();
		findViewById(ViewIds.purchasesBtn).setOnClickListener(v -> billingManager.purchaseProduct());

		// A purchase stored in an earlier run hides the banner at once and skips consent entirely;
		// only unpaid runs gather consent.
		if (isPurchased()) {
			adController.hideBanner();
		} else {
			adController.gatherConsent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only at start, so the purchase state is checked again each
		// time the activity returns to the foreground.
		billingManager.restorePurchases();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate; a receiver left registered would outlive the
		// activity.
		unregisterReceiver(notificationReceiver);
		billingManager.endConnection();
		adController.destroyAdView();
		super.onDestroy();
	}

	@Override
	public boolean isPurchased() {
		// The stored flag is the only record of the purchase. onPurchased sets it and nothing here
		// clears it, so it survives restarts.
		return prefs.getBoolean("purchased", false);
	}

	@Override
	public void onPurchased() {
		// apply writes to disk in the background, but isPurchased sees the new value at once.
		prefs.edit().putBoolean("purchased", true).apply();
		adController.hideBanner();
	}

	/**
	 * Compresses into memory and base64-encodes without line breaks, so the result fits in one
	 * JavaScript string. For example, a PNG icon becomes "data:image/png;base64,…" and a JPEG at
	 * quality 90 becomes "data:image/jpeg;base64,…".
	 */
	public static String bitmapToDataUri(Bitmap p_bitmap, Bitmap.CompressFormat p_format, int p_quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p_bitmap.compress(p_format, p_quality, out);
		// PNG, JPEG and the WEBP formats give image/png, image/jpeg and image/webp.
		String type = p_format.name().split("_")[0].toLowerCase(Locale.ROOT);
		return "data:image/" + type + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Sends the saved preferences first, then the installed apps, then asks the listener service
	 * for notifications, whose answer arrives later through the receiver. The apps entry is passed
	 * as the stored JSON text rather than parsed, so the page gets a string such as "[]".
	 */
	public void onAppReady() {
		try {
			callPage("setPrefs", new JSONObject()
					.put("zoom", prefs.getInt("zoom", 100))
					.put("darkMode", prefs.getBoolean("darkMode", false))
					.put("dimScreen", prefs.getBoolean("dimScreen", false))
					.put("showOngoing", prefs.getBoolean("showOngoing", false))
					.put("dataType", prefs.getBoolean("dataType", false))
					.put("wallpaper", prefs.getString("wallpaper", ""))
					.put("apps", prefs.getString("apps", "[]")));
			callPage("setApps", launchableApps());
		} catch (JSONException e) {
			// Rethrown unchecked, so a saved apps string that cannot be parsed stops here rather
			// than being skipped.
			throw new RuntimeException(e);
		}
		requestNotificationList();
	}

	JSONArray launchableApps() throws JSONException {
		// Saved positions come from the same apps preference that the page writes through
		// saveAppsJson.
		JSONArray placedApps = new JSONArray(prefs.getString("apps", "[]"));
		JSONArray apps = new JSONArray();
		PackageManager pm = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// One entry per activity that answers the launcher intent, in the order the package
		// manager returns them.
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			AppData app = new AppData();
			app.setPackageName(info.activityInfo.packageName);
			// Concatenation turns the CharSequence label into a String.
			app.setIconName("" + info.loadLabel(pm));
			// Each icon is re-encoded as a lossless PNG data URI, so the page can show it without
			// file access.
			Bitmap icon = FFDNotificationListenerService.drawableToBitmap(getResources(), info.loadIcon(pm));
			app.setIconImage(bitmapToDataUri(icon, Bitmap.CompressFormat.PNG, 100));
			// Every saved entry is scanned for every app, so a package listed twice takes the
			// position of its last entry. An app with no entry keeps AppData's default position,
			// and a matching entry without xPos or yPos makes getInt throw JSONException.
			for (int i = 0; i < placedApps.length(); i++) {
				JSONObject placed = placedApps.getJSONObject(i);
				if (app.getPackageName().equals(placed.optString("packageName"))) {
					app.setXPos(placed.getInt("xPos"));
					app.setYPos(placed.getInt("yPos"));
				}
			}
			apps.put(new JSONObject().put("iconImage", app.getIconImage()).put("iconName", app.getIconName())
					.put("packageName", app.getPackageName()).put("xPos", app.getXPos()).put("yPos", app.getYPos()));
		}
		return apps;
	}

	void callPage(String p_function, Object p_argument) {
		// The argument goes in through its toString. JSONObject and JSONArray therefore arrive as
		// JSON literals, while plain strings must be quoted by the caller with JSONObject.quote.
		// For example, callPage("setApps", new JSONArray()) produces setApps([]);.
		String script = p_function + "(" + p_argument + ");";
		// Posted to the UI thread because the bridge calls in from a WebView background thread,
		// and the WebView may only be touched on the UI thread.
		runOnUiThread(() -> webView.evaluateJavascript(script, null));
	}

	void toast(String p_msg) {
		Toast.makeText(getApplicationContext(), p_msg, Toast.LENGTH_SHORT).show();
	}

	public void launchApp(String p_pkg, Intent p_intent) {
		// A given intent wins over the package name, so a caller can pass a settings intent with
		// no package.
		Intent intent = p_intent != null ? p_intent : getPackageManager().getLaunchIntentForPackage(p_pkg);
		try {
			// A package with no launch intent becomes the same exception that startActivity
			// throws, so both cases end in one toast.
			if (intent == null) {
				throw new ActivityNotFoundException();
			}
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Names the package when there is one, otherwise the intent's action, for example
			// "Cannot open android.settings.BLUETOOTH_SETTINGS".
			toast("Cannot open " + (p_pkg != null ? p_pkg : p_intent.getAction()));
		}
	}

	/**
	 * These setters only persist. onAppReady reads the same keys back with its own defaults, so
	 * each key name here must match the one there.
	 */
	public void saveZoom(int p_zoom) {
		prefs.edit().putInt("zoom", p_zoom).apply();
	}

	public void saveDarkMode(boolean p_dark) {
		prefs.edit().putBoolean("darkMode", p_dark).apply();
	}

	public void setDimScreen(boolean p_dimScreen) {
		prefs.edit().putBoolean("dimScreen", p_dimScreen).apply();
	}

	public void setShowOngoing(boolean p_showOngoing) {
		prefs.edit().putBoolean("showOngoing", p_showOngoing).apply();
	}

	public void saveAppsJson(String p_appsJson) {
		prefs.edit().putString("apps", p_appsJson).apply();
	}

	public void saveDataType(boolean p_touch) {
		prefs.edit().putBoolean("dataType", p_touch).apply();
	}

	public void saveWallpaper(String p_wallpaper) {
		prefs.edit().putString("wallpaper", p_wallpaper).apply();
	}

	public void toggleAnarchyMode() {
		// Flips the field and saves the new value, so onCreate reads back the last toggle after a
		// restart.
		anarchyMode = !anarchyMode;
		prefs.edit().putBoolean("anarchyMode", anarchyMode).apply();
	}

	public void setDefaultWallpaper() {
		// Saves and sends the same value, so the stored wallpaper and the page stay in step.
		saveWallpaper("");
		callPage("setWallpaper", JSONObject.quote(""));
	}

	public void requestStoragePermission() {
		// If the permission is already held, the wallpaper loads at once. Otherwise the prompt's
		// answer arrives in onRequestPermissionsResult, which loads it on grant.
		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			loadDeviceWallpaper();
		} else {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSION_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the prompt is cancelled, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadDeviceWallpaper();
		} else {
			toast("Storage permission refused");
		}
	}

	void loadDeviceWallpaper() {
		// getWallpaperFile can return null, and try-with-resources skips closing a null resource.
		// A null descriptor, an undecodable file and a read error all end in showWallpaper(null)
		// and its toast.
		try (ParcelFileDescriptor file = WallpaperManager.getInstance(this).getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
			showWallpaper(file != null ? BitmapFactory.decodeFileDescriptor(file.getFileDescriptor()) : null);
		} catch (IOException e) {
			showWallpaper(null);
		}
	}

	public void openFileChooserDialog() {
		// Any image type may be picked; the answer comes back in onActivityResult under
		// PICK_WALLPAPER_REQUEST.
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_WALLPAPER_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancellation, another request code or a missing Intent is ignored without a toast, so
		// the current wallpaper stays.
		if (requestCode == PICK_WALLPAPER_REQUEST && resultCode == RESULT_OK && data != null) {
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				// decodeStream returns null for data it cannot decode, which showWallpaper reports
				// as no wallpaper.
				showWallpaper(BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				showWallpaper(null);
			}
		}
	}

	void showWallpaper(Bitmap p_wallpaper) {
		if (p_wallpaper == null) {
			toast("No wallpaper found");
			return;
		}
		// Every source is re-encoded as JPEG at quality 90, so even a picked PNG is stored and
		// sent as data:image/jpeg. JSONObject.quote then escapes the slash, so the page receives
		// "data:image\/jpeg;base64,…".
		String dataUri = bitmapToDataUri(p_wallpaper, Bitmap.CompressFormat.JPEG, 90);
		saveWallpaper(dataUri);
		callPage("setWallpaper", JSONObject.quote(dataUri));
	}

	void sendNotifications() {
		// Sorted in place with FFDNotification's own ordering, so the stored list keeps that order
		// between sends.
		Collections.sort(notifications);
		// Read fresh on every send, so turning showOngoing on takes effect with the next update.
		// Ongoing notifications stay in the stored list either way.
		boolean showOngoing = prefs.getBoolean("showOngoing", false);
		JSONArray list = new JSONArray();
		try {
			for (FFDNotification n : notifications) {
				if (showOngoing || !n.isOngoing()) {
					list.put(new JSONObject().put("pack", n.getPack()).put("name", n.getName())
							.put("title", n.getTitle()).put("text", n.getText()).put("key", n.getKey())
							.put("isOngoing", n.isOngoing()).put("isClearable", n.isClearable())
							.put("iconb64", n.getIconb64())
							.put("isNewAsTrueOrHasBeenReadAsFalse", n.isNewAsTrueOrHasBeenReadAsFalse()));
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		callPage("setNotifications", list);
	}

	void sendCommand(String p_command, String p_key) {
		// Setting the package makes the broadcast explicit, so only this app's own components
		// receive the command.
		Intent intent = new Intent("pt.ixnorel.freeformdesktop.NOTIFICATION_LISTENER_SERVICE");
		intent.setPackage(getPackageName());
		intent.putExtra("command", p_command);
		// Commands with no target pass a null key; only clear names one notification.
		intent.putExtra("key", p_key);
		sendBroadcast(intent);
	}

	public void requestNotificationList() {
		sendCommand("list", null);
	}

	public void clearAllNotifications() {
		sendCommand("clearall", null);
	}

	public void clearNotification(String p_key) {
		sendCommand("clear", p_key);
	}
}
