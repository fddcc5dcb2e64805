/*
 * Starts a trial-licence check for this package and exposes the checker's device id and expiry
 * afterwards.
 */
package evderix.finevolumev2.trial;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import evderix.triallicensinggdocs.LicenseChecker;
import evderix.triallicensinggdocs.LicenseListener;

/**
 * Wraps a LicenseChecker; getUuid and getTrialState read the checker created by checkLicense, so
 * they must not be called before it.
 */
public final class TrialManager {
	private final String tag = "finevolume";
	/**
	 * Package-visible so TrialCallback can read it; it must be a GlobalState for the callback's
	 * casts.
	 */
	Context context;
	private PackageManager packageManager;
	private LicenseChecker license;
	private LicenseListener callback;

	public TrialManager(Context context) {
		this.context = context;
		packageManager = context.getPackageManager();
	}

	public final String getUuid() {
		return license.getDeviceId();
	}

	public final int getTrialState() {
		int res = this.license.getExpiry();
		return res;
	}

	/**
	 * Each call builds a new callback and checker from the package name and version code,
	 * replacing the checker that getUuid and getTrialState read.
	 */
	public final void checkLicense() {
		Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		callback = new TrialCallback(this);
		int appVersion = getVersionCode();
		license = new LicenseChecker(appVersion, context.getPackageName(), context);
		license.check(callback);
	}

	/**
	 * Falls back to version code 0 when the package info cannot be read.
	 */
	private int getVersionCode() {
		PackageInfo pInfo;
		try {
			pInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(tag, "Failed to get package info", e);
			return 0;
		}
		if (pInfo != null) {
			return pInfo.versionCode;
		}
		return 0;
	}
}
