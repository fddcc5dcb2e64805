/*
 * Application object holding app-wide settings and state flags that other components reach by
 * casting the application context. On startup it loads stored preferences and decides whether the
 * app is unlocked and licensed. If it is neither, it registers a trial id; then it clears the
 * ready, muted, shown and lock screen flags. loadSettings can be called again to refresh the
 * public settings fields.
 */
package evderix.finevolumev2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import custompreferences.MultiSelectListPreference;

import java.util.LinkedList;
import java.util.Map;

import evderix.finevolumev2.trial.TrialManager;

public class GlobalState extends Application
{
	/**
	 * Set together by checkUnlock: both true or both false.
	 */
	public boolean unlocked, licensed;
	
	private boolean ready, muted, shown, lockScreen, markerEnabled;

	public boolean overlayEnabled;
	public boolean trialExpired = false;
    public boolean trialMode, initialized, notified = false, loadDelay, removeApiChanges, invertMode, delayApiChanges;
    public String[] streams, profileNames;
    public String uuid = "";
    public LinkedList alarms = new LinkedList(); 	
    private int volumeStep;
    public int volumeCurve = 0, headphoneLimit = 50;
    public boolean volumeChangeTrigger = false;
    public static final String SERVICE_OPTION = "evderix.finevolumecontrol.serviceoption", MARKET_ACTION = "evderix.finevolumecontrol.marketaction";
    public static final int REINITIALISE = 98, MARKET_OPTION = 11, TEST_LICENSE = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		trialMode = true;
		initialized = true;
		// Must exist before loadSettings, which fills all four slots.
		profileNames = new String[4];

		loadSettings();

		checkUnlock();

		// If neither flag is set, a trial id is registered; otherwise trial mode and expiry are
		// switched off.
		if(!(unlocked) && !(licensed)) {
			registerUuid();						
		} else {
			trialMode = false;
			trialExpired = false;
		}

		ready = false;
		muted = false;
		shown = false;
		lockScreen = false;
	}

	public final void checkUnlock() {
		boolean unlockerKey = hasDonatePackage();
		boolean signatureMatch = false;
		PackageManager pm = getPackageManager();
		// Compares this app's signing certificate with the unlocker package's; a missing package
		// gives a non-matching result.
		int signatureResult = pm.checkSignatures("evderix.finevolumev2", "evderix.finevolume.unlocker");
		signatureMatch = signatureResult == PackageManager.SIGNATURE_MATCH;
		// Unlocking needs both the matching signature and the separate donate package installed.
		if(signatureMatch && unlockerKey) {
			unlocked = true;			
			Intent piracyIntent = new Intent("evderix.finevolume.checklicense");
			piracyIntent.putExtra("evderix.finevolume.unlocker.licenseservice", 0);
			// Broadcasts a license check and marks the app licensed at once, without waiting for
			// any reply.
			sendBroadcast(piracyIntent);
			licensed = true;
		} else {
			unlocked = false;
			licensed = false;
		}
	}

	public final boolean hasDonatePackage() {
		boolean hasPackage = false;
		Context c = getApplicationContext();
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo("evderix.finevolumev2.unlocker.pro.key.donate.full", 0);
			hasPackage = packageInfo != null;
		} catch(PackageManager.NameNotFoundException e) {
			hasPackage = false;
		}
		return hasPackage;
	}

	public final void registerUuid() {
		TrialManager trialManager = new TrialManager(getApplicationContext());
		trialManager.checkLicense();
		// This local uuid shadows the field, so the field is assigned explicitly below.
		String uuid = trialManager.getUuid();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefEdit = sharedPref.edit();
		prefEdit.putString("uuid", uuid);
		prefEdit.putInt("expiryTime", trialManager.getTrialState());
		this.uuid = uuid;
		prefEdit.commit();
	}

	public final void loadSettings() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());    		
		overlayEnabled = sharedPref.getBoolean("enableoverlay", true);
		markerEnabled = sharedPref.getBoolean("enablemarker", false);
		String streamValues = sharedPref.getString("streams_enable", "1OV=I=XseparatorX=I=VO2OV=I=XseparatorX=I=VO3OV=I=XseparatorX=I=VO4");
		streams = MultiSelectListPreference.parseValues(streamValues);
		SharedPreferences alarmPrefs = getApplicationContext().getSharedPreferences("alarms", MODE_PRIVATE);
		Map<String, ?> alarmMap = alarmPrefs.getAll();
		// Cleared first so repeated calls do not duplicate entries; only the keys of the alarms
		// file are kept, not their values.
		alarms.clear();
		for(String key : alarmMap.keySet()) {
			alarms.add(key);
		}
		invertMode = sharedPref.getBoolean("invertmode",false);
		// Stored as a string; a non-numeric value makes Integer.valueOf throw.
		volumeCurve = Integer.valueOf(sharedPref.getString("volumecurve", "0"));
		headphoneLimit = sharedPref.getInt("headphonevolumelimit", 50);
		volumeChangeTrigger = sharedPref.getBoolean("volumechangetrigger", false);
		delayApiChanges = sharedPref.getBoolean("delayapichanges", false);
		loadDelay = sharedPref.getBoolean("loaddelay", false);
		removeApiChanges = sharedPref.getBoolean("removeapichanges", false);    		
		for(int i = 0; i < 4; i++) {
			// Keys profilename1 to profilename4 fall back to Profile 1 to Profile 4.
			profileNames[i]= sharedPref.getString("profilename" + (i + 1), "Profile " + (i + 1));
		}
	}
	
	public final boolean isOverlayEnabled() {
		return overlayEnabled;
	}
	
	public final boolean isMarkerEnabled() {
		return markerEnabled;
	}

	public final boolean isReady() {
		return ready;
	}
	
	/**
	 * ready and shown only move to true here; onCreate is the only place that resets them.
	 */
	public final void markReady() {
		ready = true;
	}
	
	public final boolean isMuted() {
		return muted;
	}
	
	public final void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	public final boolean isShown() {
		return shown;
	}

	public final void markShown() {
		shown = true;
	}
	
	public final void setLockScreen(boolean lockScreen) {
		this.lockScreen = lockScreen;
	}

	public final boolean isLockScreen() {
		return lockScreen;
	}

	public final void setVolumeStep(int step) {
		volumeStep = step;
	}

	public final int getVolumeStep() {
		return volumeStep;
	}
}
