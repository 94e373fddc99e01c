/*
 * Runs a version check against the server when a recheck flag, an expired snooze, a first launch
 * or a three-day interval calls for it. The check runs on a background thread that builds a query
 * URL, reads the whole response, turns the nested AppVersionTest JSON object into a Bundle and
 * posts it to the UI thread. There, notifyUpdateAvailable reads the per-message preference
 * canNextViewMsgId_ plus the response id to decide whether to show the update dialog, whose
 * buttons write the same preferences. The thread is interrupted and dropped in onDestroy.
 */
package com.garnolin.android.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnolin.android.SmugConstants;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SmugUpdateRetainedFragment extends Fragment {
	public static final String FRAGMENT_TAG = SmugUpdateRetainedFragment.class.getName();
	/**
	 * The number of days before a snoozed message is shown again
	 */
	public static final short DAYS_BETWEEN_SNOOZE_MSG_RESHOW = 1;

	/**
	 * One day in milliseconds: 1 * 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	public static final long MS_UNTIL_RESHOW_SNOOZED_MSG = DAYS_BETWEEN_SNOOZE_MSG_RESHOW * 24 * 60 * 60 * 1000L;

	/**
	 * The number of Days between times we check for updates
	 */
	private static final int DAYS_BETWEEN_VERSION_CHECKS = 3;

	/**
	 * 3 * 86,400,000 = 259,200,000 ms between routine checks.
	 */
	private static final long MS_BETWEEN_VERSION_CHECKS = DAYS_BETWEEN_VERSION_CHECKS * 24 * 60 * 60 * 1000L;

	private static final String PHONE_HOME_VERSIONCHECK_API_ACTION = "!versiontest";

	private static final String PHONE_HOME_VERSIONCHECK_API_URL = SmugConstants.GARNOLIN_VERSIONCHECK_BASEURI + "/api/v2/app/";

	/*
	This is used exclusively for local testing!
	 */
	private static boolean TEST = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Check for updates
		checkForUpdates();
	}

	public void checkForUpdates() {
		long nowTime = System.currentTimeMillis();
		// The conditions short-circuit, so the first true one starts the check. A Thread can be
		// started only once, so this must not run twice on one instance or it throws
		// IllegalThreadStateException.
		if (isRecheckOnLaunch() || isTimeToWakeFromSnooze(nowTime) || isFirstTimeLaunch() || isTimeForNextCheck(nowTime)) {
			SmugLog.log("Checking server for app update...");
			checkUpdate.start();
		}
	}

	public SmugUpdateRetainedFragment() {
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		cancelCheckForUpdatesThread();
		super.onDestroy();
	}

	private boolean isRecheckOnLaunch() {
		return SmugPreferences.getBoolean("recheckOnLaunch", false);
	}

	private boolean isTimeToWakeFromSnooze(long nowTime) {
		String prevId = SmugPreferences.getString("lastMsgId");
		if (prevId != null) {
			long timeout = SmugPreferences.getLong("canNextViewMsgId_" + prevId, 0L);
			// A stored time is a snooze deadline: -1 (handled) and 0 (unset, the default) never
			// wake. For example, a deadline of 87,400,000 wakes once the clock reaches it.
			if (timeout != -1L && timeout > 0 && nowTime >= timeout) {
				return true;
			}
		}
		return false;
	}

	private long getLastCheckTime() {
		return SmugPreferences.getLong("lastVersionCheckTime", -1L);
	}

	private boolean isFirstTimeLaunch() {
		// -1 is the default when lastVersionCheckTime was never written, so only a missing value
		// counts as a first launch.
		return (getLastCheckTime() < 0);
	}

	private boolean isTimeForNextCheck(final long nowTime) {
		// For example, a last check at 1,000,000 ms makes the next routine check due once now
		// exceeds 260,200,000 ms.
		return ((getLastCheckTime() > 0 && getLastCheckTime() + MS_BETWEEN_VERSION_CHECKS < nowTime));
	}

	public Thread checkUpdate = new Thread() {
		public void run() {
			String result = "";
			if (SmugSystemUtils.isConnected()) {
				boolean hasPlayStore = SmugSystemUtils.isGooglePlayInstalled();
				boolean loaded = false;
				try {
					// If the package lookup fails, the request still goes out with
					// currentversion=-1.
					int versionCode = -1;
					try {
						versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						SmugLog.log("Failed PackageManager name!", e);
						versionCode = -1;
					}
					String device = android.os.Build.MANUFACTURER + " " + Build.MODEL;
					// The lang parameter always sends "en", not the device locale.
					String lang = Locale.ENGLISH.getLanguage();
					StringBuilder sb = new StringBuilder();
					sb.append("device=").append(URLEncoder.encode(device, "utf-8"));
					sb.append("&os=android");
					sb.append("&currentversion=").append(versionCode);
					sb.append("&hasplaystore=").append(hasPlayStore ? "1" : "0");
					sb.append("&buildtype=").append("ps");
					sb.append("&lang=").append(lang);
					sb.append("&APIKey=").append(SmugConstants.GARNOLIN_APIKEY);
					sb.append("&_accept=application/json");
					String packageName = getActivity().getPackageName();
					// The URL is base + package name + action + query string; the TEST switch
					// swaps in a fixed package name.
					URL url = new URL(PHONE_HOME_VERSIONCHECK_API_URL + (TEST ? "com.garnolin.example" : packageName) + PHONE_HOME_VERSIONCHECK_API_ACTION + "?" + sb.toString());
					SmugLog.log("Checking for updated version with url: " + url);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setRequestProperty("User-Agent", SmugConstants.USERAGENT);
					try {
						InputStream is = null;
						BufferedInputStream bis = null;
						ByteArrayOutputStream baos = null;
						try {
							is = connection.getInputStream();
							bis = new BufferedInputStream(is);
							int c;
							baos = new ByteArrayOutputStream(262144);
							// The body is copied byte by byte into memory. An IOException is
							// logged and leaves loaded false, yet any bytes read so far still
							// become the result.
							while ((c = bis.read()) != -1) {
								baos.write((byte)c);
							}
							loaded = true;
						} catch (IOException ex) {
							SmugLog.log("", ex, false);
						}
						if (baos != null) {
							result = new String(baos.toByteArray());
						}
					} finally {
						connection.disconnect();
					}
					Bundle notifyBundle = null;
					// An empty body skips parsing; createBundleFromResponseString can still return
					// null for bad JSON or for a message without an id and text.
					if (result.length() > 0) {
						notifyBundle = createBundleFromResponseString(result);
						if (TEST) {
							notifyBundle.putString("url", "market://details?id=com.example.testapp");
						}
					} else {
						SmugLog.log("Got 0-len response from updatecheck");
					}
					if (notifyBundle != null) {
						final Bundle b = new Bundle(notifyBundle);
						// The dialog is shown from the UI thread, so a copy of the Bundle is
						// posted there.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The activity may be gone, or its state saved, by the time this runs.
								if (isAdded() && !isStateSaved()) {
									notifyUpdateAvailable(b);
								}
							}
						});
					} else {
						//no update message was returned, so forget the last message id
						if (loaded) {
							SmugPreferences.remove("lastMsgId");
							SmugPreferences.edit("lastVersionCheckTime", System.currentTimeMillis());
						}
					}
				} catch (Throwable t) {
					SmugLog.log("Error checking for updated version info...", t);
					// Failures are only logged; the check runs again on a later launch.
				}
			}
		}
	};

	private Bundle createBundleFromResponseString(String response) {
		Bundle b = null;
		try {
			JSONObject responseObject = new JSONObject(response);
			responseObject = responseObject.getJSONObject("Response");
			responseObject = responseObject.getJSONObject("AppVersionTest");
			SmugLog.log("update check = " + responseObject.toString(3));
			// A message needs a responseid and at least a title or a description; otherwise null
			// is returned and no dialog follows.
			if (responseObject.has("responseid") && (responseObject.has("title") || responseObject.has("description"))) {
				b = new Bundle();
				if (responseObject.has("responseid")) {
					b.putString("responseId", responseObject.getString("responseid"));
				}
				if (responseObject.has("title")) {
					b.putString("title", responseObject.getString("title"));
				}
				if (responseObject.has("description")) {
					b.putString("description", responseObject.getString("description"));
				}
				if (responseObject.has("url")) {
					b.putString("url", responseObject.getString("url"));
				}
				if (responseObject.has("optional")) {
					b.putString("optional", responseObject.getString("optional"));
				}
				if (responseObject.has("action")) {
					b.putString("action", responseObject.getString("action"));
				}
			}
		} catch (JSONException e) {
			SmugLog.log("Response from new version check not valid JSON", e);
		}
		return b;
	}

	private void notifyUpdateAvailable(Bundle b) {
		long nowTime = System.currentTimeMillis();
		// The check time is stamped whenever a message arrives, whether or not it is then shown.
		SmugPreferences.edit("lastVersionCheckTime", nowTime);
		String id = b.getString("responseId");
		boolean cancelable = true;
		if (b.containsKey("optional")) {
			String optional = b.getString("optional").trim();
			// An optional value of 0, false or no (trimmed, with the words compared
			// case-insensitively) makes the message mandatory, which hides the Never button.
			if ("0".equals(optional) || "false".equalsIgnoreCase(optional) || "no".equalsIgnoreCase(optional)) {
				cancelable = false;
			}
		}
		String idPrefsKey = "canNextViewMsgId_" + id;
		boolean canShow = true;
		// A message without an id is always eligible to show.
		if (id != null && id.trim().length() > 0) {
			long nextViewTime = SmugPreferences.getLong(idPrefsKey, 0L);
			// This reads as (cancelable && nextViewTime == -1) || nextViewTime > now. A handled
			// optional message stays hidden, and a mandatory one is held back only by a future
			// snooze time; for example, nextViewTime 87,400,000 hides it while now is 50,000,000.
			if (cancelable && nextViewTime == -1L || (nextViewTime > nowTime)) {
				canShow = false;
			} else {
				canShow = true;
			}
		}
		if (canShow) {
			SmugPreferences.edit("lastMsgId", id);
			String title = null;
			String description = null;
			String url = null;
			String action = null;
			if (b.containsKey("title")) {
				title = b.getString("title");
			}
			if (b.containsKey("description")) {
				description = b.getString("description");
			}
			if (b.containsKey("action")) {
				action = b.getString("action").trim();
			}
			url = b.getString("url");
			// Only a market: URL (in any case) with the Play store installed passes; otherwise the
			// dialog is skipped and this fragment removes itself.
			if (url != null && (isValidAmazonUrl(url) || isValidGoogleUrl(url))) {
				SmugUpdateDialogFragment dialogFragment = new SmugUpdateDialogFragment();
				Bundle args = new Bundle();
				args.putString(SmugUpdateDialogFragment.STATE_ID, id);
				args.putString(SmugUpdateDialogFragment.STATE_TITLE, title);
				args.putString(SmugUpdateDialogFragment.STATE_DESCRIPTION, description);
				args.putString(SmugUpdateDialogFragment.STATE_PREFS_KEY, idPrefsKey);
				args.putString(SmugUpdateDialogFragment.STATE_URL, url);
				// The Never flag mirrors cancelable, which the dialog's negative handler uses to
				// choose between -1 and a recheck on next launch.
				args.putBoolean(SmugUpdateDialogFragment.STATE_NEVER_BUTTON, cancelable);
				dialogFragment.setArguments(args);

				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.addToBackStack(SmugUpdateDialogFragment.FRAGMENT_TAG);
				dialogFragment.show(ft, SmugUpdateDialogFragment.FRAGMENT_TAG);
			} else {
				//no usable store url - remove ourselves
				FragmentManager fm = getActivity().getSupportFragmentManager();
				SmugUpdateRetainedFragment retainedFragment = (SmugUpdateRetainedFragment)fm.findFragmentByTag(FRAGMENT_TAG);
				if (retainedFragment != null) {
					fm.beginTransaction().remove(retainedFragment).commit();
				}
			}
		}
	}

	private boolean isValidAmazonUrl(String url) {
		return false;
	}

	private boolean isValidGoogleUrl(String url) {
		return url.toLowerCase(Locale.ENGLISH).startsWith("market:") && SmugSystemUtils.isGooglePlayInstalled();
	}

	private void cancelCheckForUpdatesThread() {
		// interrupt sets the thread's interrupt flag, and nulling the field makes a repeated call
		// a no-op.
		if (checkUpdate != null) {
			checkUpdate.interrupt();
			checkUpdate = null;
		}
	}
}
