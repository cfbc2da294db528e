/*
 * Static helpers shared across the app: current-time formatting, string and int values in the
 * "rorocam" private preferences file, confirmation dialogs on the notice_dialog layout,
 * screen-ratio checks, media sharing through file URIs, and Wi-Fi tasks such as binding the
 * process to a Wi-Fi network, reading the local IPv4 address and classifying it. A few public
 * static fields hold process-wide state that any caller can read or overwrite. Most methods take a
 * Context and do their work on the calling thread.
 */
package com.example.truelike.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mykj.zfxf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

	public static int g_deviceType = 0;

	public static int connectId = -99999999;

	public static String connectSSID = "";

	public static int NNN = 1;

	public static boolean isDeviceConnect = false;



	public static int LuDeviceCenterType_none = 0;

	public static int LuDeviceCenterType_nvt = 1;

	public static int LuDeviceCenterType_mstar = 2;

	public static void main(String[] args) {
	}

	/**
	 * format is a SimpleDateFormat pattern applied in the default locale; an invalid pattern
	 * throws IllegalArgumentException.
	 */
	public static String getCurrentTime(String format) {

		Date currDate = new Date();

		SimpleDateFormat dateformat = new SimpleDateFormat(format,
				Locale.getDefault());

		return dateformat.format(currDate);
	}

	public static String getCurrentTime() {
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}

	public static void setValueToPrefrence(Context context, String key,
			String value) {
		SharedPreferences sp;
		// All four preference helpers use the same "rorocam" file, so string and int keys share
		// one namespace; reading a key with the other type's getter throws ClassCastException.
		sp = context.getSharedPreferences("rorocam", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();

		e.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		e.commit();
	}

	public static String getValueFromPrefrence(Context context, String key) {
		SharedPreferences sp;
		sp = context.getSharedPreferences("rorocam", Context.MODE_PRIVATE);

		// A missing key yields "", the same as a stored empty string.
		return sp.getString(key, "");
	}

	public static void setIntToPrefrence(Context context, String key, int value) {
		SharedPreferences sp;
		sp = context.getSharedPreferences("rorocam", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();

		e.putInt(key, value);
		e.commit();
	}

	public static int getIntFromPrefrence(Context context, String key) {
		SharedPreferences sp;
		sp = context.getSharedPreferences("rorocam", Context.MODE_PRIVATE);

		// A missing key yields 0, the same as a stored 0.
		return sp.getInt(key, 0);
	}

	public static void alertDownloadingDialog(Context context,
			DialogInterface.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.notice_dialog, null);
		TextView title1 = (TextView) view.findViewById(R.id.dialog_title1);
		title1.setText(context.getResources().getString(R.string.downloadIng));
		// The dismiss-only button carries R.string.cancer in the positive slot; the caller's
		// listener runs only from the R.string.confirm button in the negative slot.
		new AlertDialog.Builder(context)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(
						context.getResources().getString(R.string.cancer), null)
				.setNegativeButton(
						context.getResources().getString(R.string.confirm),
						listener).show();
	}

	public static void reConnectBack(Activity activity) {

		// The activity is closed only when the app is in the background; in the foreground it
		// stays open.
		if (!isAppOnForeground(activity)) {
			activity.finish();
		}
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which is treated as not in the foreground.
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// Only a process named exactly after the package counts, and only at
			// IMPORTANCE_FOREGROUND; visible or service importance gives false.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static boolean needHDResource(Context context) {
		int width = Utils.getScreenWidth(context);
		int height = Utils.getScreenHeight(context);
		// Width over height in pixels: 1080x2160 gives 0.5 and returns true, while 1080x1920 gives
		// 0.5625 and returns false. When width exceeds height the ratio is above 1, so the result
		// is false.
		double scale = (double)width/(double)height;
		Log.d("splash", "width = " + width + " height = " + height + "scale = "+scale);
		if (scale < 0.529) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * paths must hold at least one path, since a single item is read with files.get(0). More
	 * than one path sends ACTION_SEND_MULTIPLE.
	 */
	public static void shareMedia(Context cxt, ArrayList<String> paths,
			int flag) {
		boolean isMultiple = false;
		// Each path becomes a content URI from FileProvider on Android N and later, under the
		// authority package name plus ".fileprovider", and a file URI on earlier versions.
		ArrayList<Uri> files = new ArrayList<Uri>();
		for (int i = 0; i < paths.size(); i++) {
			File file = new File(paths.get(i));
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(cxt, cxt.getPackageName()
						+ ".fileprovider", file);
			} else {
				uri = Uri.fromFile(file);
			}
			files.add(uri);
		}
		if (files.size() > 1)
			isMultiple = true;
		Intent intent = new Intent(isMultiple ? Intent.ACTION_SEND_MULTIPLE
				: Intent.ACTION_SEND);
		// The read grant lets the receiving app open the content URIs; setFlags replaces any flags
		// already on the intent.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		if (isMultiple) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
		}
		
		// flag: 1 = video, 2 = image, 3 = audio
		if (flag == 1) {
			intent.setType("video/*");
		} else if (flag == 2) {
			intent.setType("image/*");
		} else if (flag == 3) {
			intent.setType("audio/*");
		}

		// With a flag outside 1 to 3 no MIME type is set before the chooser opens.
		cxt.startActivity(Intent.createChooser(intent, "Share"));
	}

	public static Uri getUriForFile(Context cxt, String path) {
		Uri uri = null;
		File file = new File(path);
		// Same URI choice as in shareMedia, for a single path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(cxt, cxt.getPackageName()
					+ ".fileprovider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	// Binds the process to the Wi-Fi network as soon as it becomes available
	public static void rebindNetwork(Context cxt) {
		try {
			// Below Lollipop nothing is requested and the method returns without binding.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final ConnectivityManager connectivityManager = (ConnectivityManager) cxt
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
				connectivityManager.requestNetwork(builder.build(),
						new ConnectivityManager.NetworkCallback() {
							@Override
							public void onAvailable(Network network) {
								super.onAvailable(network);
								Log.i("StartActivity", "onAvailable:" + network);
								// After binding, sockets the process opens go through that network
								// by default.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									connectivityManager
											.bindProcessToNetwork(network);
								} else {
									ConnectivityManager
											.setProcessDefaultNetwork(network);
								}
								// Unregistering inside onAvailable makes the binding happen once
								// per call of rebindNetwork.
								connectivityManager
										.unregisterNetworkCallback(this);
							}
						});
			}
		} catch (Exception exception) {
			Log.d("StartActivity", exception.toString());
		}
	}

	public static String getLocalIPAddress(Context cxt) {
		String ip = "";
		WifiManager wifiManager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			try {
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
				ip = intToIp(ipAddress);
			} catch (Exception e) {
			}
		}
		return ip;
	}

	public static String intToIp(int i) {
		// The lowest byte becomes the first octet: 0x0101A8C0 yields 192.168.1.1. Since >> binds
		// tighter than &, each shifted value is masked with 0xFF, so sign extension of a negative
		// int does not leak into the last octet.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
	
	// Returns 0 when not on a device network, 1 for a reachable 192.168.1.x device, 2 for 192.72.1.x
	public static int isDeviceWiFi(Context cxt) {
		// An empty address from getLocalIPAddress matches neither prefix and returns 0.
		String mIp = getLocalIPAddress(cxt);
		if (mIp.startsWith("192.168.1.") || mIp.startsWith("192.72.1.")) {
			if (mIp.startsWith("192.168.1.")) {
				// For the 192.168.1. prefix the result depends on a request to
				// HttpUtils.GetVersion, so the same network gives 0 when that check fails.
				return HttpUtils.isAccessOKForUrl(HttpUtils.GetVersion) ? 1 : 0;
			}
			// The 192.72.1. prefix returns 2 without any reachability check.
			return 2;
		}
		return 0;
	}


	/**
	 * Receives the button presses of showDialog: onCancelClicked from the R.string.cancer button,
	 * onConfirmClicked from the R.string.confirm button.
	 */
	public interface LuDialogCallback {
		void onCancelClicked();

		void onConfirmClicked();
	}

	public static void showDialog(Context context, String title,
			final LuDialogCallback luDialogCallback) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.notice_dialog, null);
		TextView title1 = (TextView) view.findViewById(R.id.dialog_title1);
		title1.setText(title);
		new AlertDialog.Builder(context)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(
						context.getResources().getString(R.string.cancer),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A null callback is allowed; the dialog then just closes.
								if (luDialogCallback != null) {
									luDialogCallback.onCancelClicked();
								}
							}
						})
				.setNegativeButton(
						context.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (luDialogCallback != null) {
									luDialogCallback.onConfirmClicked();
								}
							}
						}).show();
	}

	public static boolean lacksPermission(Context cxt, String permission) {
		// Only PERMISSION_DENIED counts as lacking, so the result is true exactly when the
		// permission is not granted.
		return ContextCompat.checkSelfPermission(
				cxt, permission) == PackageManager.PERMISSION_DENIED;
	}

	public static void toSelfSetting(Context cxt) {
		Intent mIntent = new Intent();
		// NEW_TASK lets this start from a non-Activity context such as a service or the
		// application.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Gingerbread on, the app details screen is opened by package URI; the other branch
		// covers Froyo and earlier by naming the settings class directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			mIntent.setData(Uri.fromParts("package",
					cxt.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setClassName("com.android.settings",
					"com.android.setting.InstalledAppDetails");
			mIntent.putExtra("com.android.settings.ApplicationPkgName",
					cxt.getPackageName());
		}
		cxt.startActivity(mIntent);
	}

	public static void toWiFiSetting(Context cxt) {
		cxt.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
