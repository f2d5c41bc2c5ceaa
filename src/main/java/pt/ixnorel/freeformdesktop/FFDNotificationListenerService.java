/*
 * Turns posted and removed notifications into broadcasts on the NOTIFICATION_LISTENER action,
 * addressed to this app's own package. Each broadcast carries key, package, app label, title,
 * text, the two flags and a grayscale icon as a PNG data URI. An inner CommandReceiver, registered
 * in onCreate and unregistered in onDestroy, listens on NOTIFICATION_LISTENER_SERVICE and handles
 * the clearall, clear and list commands. A list reply is sent as a sequence of broadcasts on the
 * same action used for events.
 */
package pt.ixnorel.freeformdesktop;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class FFDNotificationListenerService extends NotificationListenerService{
	CommandReceiver commandReceiver;
	Context appContext;
	
	/**
	 * Uses weights of 0.3, 0.59 and 0.11, truncates to an int and discards alpha. For example,
	 * 0xFF804020 has red 128, green 64 and blue 32, giving 79.68, so the pixel becomes 0xFF4F4F4F.
	 * A fully transparent pixel becomes opaque black, and the RGB_565 result keeps fewer bits per
	 * channel than the computed value.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		int[] pixels = new int[width * height];
		bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int j = 0; j < height; ++j) {
			for (int i = 0; i < width; ++i) {
				int rgb = pixels[width * j + i];
				int red = (rgb & 0X00FF0000) >> 16;
				int green = (rgb & 0X0000FF00) >> 8;
				int blue = rgb & 0X000000FF;
				int gs = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
				pixels[width * j + i] = 0XFF000000 | gs << 16 | gs << 8 | gs;
			}
		}
		bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height);

		return bmpGrayscale;
	}
	
	private String getAppLabel(String p_packageName) {
		ApplicationInfo ai;

		PackageManager pm = getApplicationContext().getPackageManager();
	
		try {
		    ai = pm.getApplicationInfo( p_packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		    ai = null;
		}
		// "" + turns the CharSequence label into a String; a package the PackageManager cannot
		// find yields "(unknown)".
		return ai != null ? "" + pm.getApplicationLabel(ai) : "(unknown)";
	}
	private Intent buildIntent(StatusBarNotification p_sbn, String p_key_suffix) {
		String pack = p_sbn.getPackageName();

		Notification androidNotif = p_sbn.getNotification();
		Bundle extras = androidNotif.extras;
		// The title stays null when its extra is absent, while the text falls back to an empty
		// string.
		String title = extras.getString(Notification.EXTRA_TITLE);
		CharSequence text_cs = extras.getCharSequence(Notification.EXTRA_TEXT);

		String text = "";
		if (text_cs != null) {
			text = text_cs.toString();	
		}

		Icon smallIcon = androidNotif.getSmallIcon();
		// If loadDrawable gives null, drawableToBitmap substitutes the launcher icon.
		Drawable smallIconDrawable = smallIcon.loadDrawable(appContext);
		Bitmap smallIconBmp = drawableToBitmap(getResources(), smallIconDrawable);
		String smallIconb64 = MainActivity.bitmapToDataUri(
			toGrayscale(smallIconBmp), Bitmap.CompressFormat.PNG, 100);
		
		String key = p_sbn.getKey();
		
		Intent intent = new Intent("pt.ixnorel.freeformdesktop.NOTIFICATION_LISTENER");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("key", key);
		intent.putExtra("package", pack);
		intent.putExtra("name", getAppLabel(pack));
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("isClearable", p_sbn.isClearable() );
		intent.putExtra("isOngoing", p_sbn.isOngoing());
		intent.putExtra("iconb64", smallIconb64);

		return intent;
	}
	
	/**
	 * A BitmapDrawable yields its own bitmap, or null when it has none. A null drawable yields the
	 * decoded launcher icon. Anything else is drawn into a new ARGB_8888 bitmap.
	 */
	public static Bitmap drawableToBitmap(Resources resources, Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if(bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
			return null;
		}

		if (drawable == null) {
			bitmap = BitmapFactory.decodeResource(resources, DrawableIds.ic_launcher);
		} else {
			int intrinsicWidth = drawable.getIntrinsicWidth();
			// Drawables without an intrinsic size report -1, and createBitmap rejects sizes below
			// 1, so each side is clamped to 1; a ColorDrawable therefore renders as a 1x1 bitmap.
			if (intrinsicWidth <= 0) {
				intrinsicWidth = 1;
			}
			int intrinsicHeight = drawable.getIntrinsicHeight();
			if (intrinsicHeight <= 0) {
				intrinsicHeight = 1;
			}
		
			bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		appContext = this.getApplicationContext();
		
		commandReceiver = new CommandReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pt.ixnorel.freeformdesktop.NOTIFICATION_LISTENER_SERVICE");
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from the command receiver.
		registerReceiver(commandReceiver,intentFilter, RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

	    // Matches the registration in onCreate, so the receiver is active only while the service
	    // exists.
	    unregisterReceiver(commandReceiver);
	}
	
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
		Intent i = buildIntent(sbn, "add");
		i.putExtra("notification_event","added");
		sendBroadcast(i);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
		Intent i = buildIntent(sbn, "remove");
		i.putExtra("notification_event","removed");
		sendBroadcast(i);
    }
	
	public class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context p_context, Intent p_intent) {
			// The command extra selects one of three actions; any other value does nothing.
			if (p_intent.getStringExtra("command").equals("clearall")) {
				cancelAllNotifications();
			} else
			if (p_intent.getStringExtra("command").equals("clear")) {
				cancelNotification( p_intent.getStringExtra("key") );
			} else
			if (p_intent.getStringExtra("command").equals("list")) {
				Intent i1 = new Intent("pt.ixnorel.freeformdesktop.NOTIFICATION_LISTENER");
				i1.setPackage(getPackageName());
				// The reply is framed as one ListStart broadcast, then one ListElement per entry
				// of getActiveNotifications, then ListEnd, so a listener can tell where the
				// snapshot begins and ends.
				i1.putExtra("notification_event", "ListStart");
				sendBroadcast(i1);

				for (StatusBarNotification sbn : getActiveNotifications()) {
					Intent i = buildIntent(sbn, "list");
					i.putExtra("notification_event", "ListElement");
					sendBroadcast(i);
				}
				
				Intent i2 = new Intent("pt.ixnorel.freeformdesktop.NOTIFICATION_LISTENER");
				i2.setPackage(getPackageName());
				i2.putExtra("notification_event", "ListEnd");
				sendBroadcast(i2);
			}
		}
		
	}
}
