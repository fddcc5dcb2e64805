/*
 * Receives the outcome of the trial check that TrialManager.checkLicense starts and publishes it
 * to the rest of the app. Every callback casts manager.context to GlobalState, so the manager must
 * be built with a context of that type. A valid result clears the trial notification. An invalid
 * one announces expiry only once. An error reports the reason and the checker's device id on every
 * call.
 */
package evderix.finevolumev2.trial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import evderix.finevolumev2.GlobalState;
import evderix.finevolumev2.MainVolumeActivity;
import evderix.finevolumev2.R;
import evderix.triallicensinggdocs.LicenseListener;

/**
 * Turns trial results into broadcasts and a notification, all using notification id 6 so each
 * result replaces the previous one.
 * Each result is also recorded on GlobalState (the manager's context), where
 * MainVolumeActivity.onResume and VolumeService read it.
 */
final class TrialCallback implements LicenseListener {
	/**
	 * Supplies the context and, for errors, the device id of the checker it started.
	 */
	final TrialManager manager;

	TrialCallback(TrialManager manager) {
		this.manager = manager;
	}

	/**
	 * Marks the app initialized and unexpired, resets notified, removes any expiry or error
	 * notification, and broadcasts validtrial.
	 */
	@Override
	public final void onLicenseValid() {
		GlobalState app = (GlobalState) manager.context;
		app.initialized = true;
		app.notified = false;
		app.trialExpired = false;
		NotificationManager notificationManager = ((NotificationManager) manager.context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		notificationManager.cancel(6);
		manager.context.sendBroadcast(new Intent("evderix.finevolume.validtrial"));
	}

	/**
	 * Marks the trial expired and sends two broadcasts, invalidtrial and then showinvalidtrial,
	 * before deciding on the notification.
	 */
	@Override
	public final void onLicenseInvalid() {
		GlobalState app = (GlobalState) manager.context;
		app.initialized = false;
		app.notified = false;
		app.trialExpired = true;
		manager.context
				.sendBroadcast(new Intent("evderix.finevolume.invalidtrial"));
		manager.context
				.sendBroadcast(new Intent("evderix.finevolume.showinvalidtrial"));
		// Once the shownExpNoti preference is true, later expiries still broadcast but show
		// nothing. It is set only after notify, and commit writes it synchronously.
		Boolean shownExpNoti = PreferenceManager.getDefaultSharedPreferences(
				manager.context).getBoolean("shownExpNoti", false);
		if (!shownExpNoti) {
			NotificationManager notificationManager = (NotificationManager) manager.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent mainIntent = new Intent(manager.context,
					MainVolumeActivity.class);
			// Opening the notification starts MainVolumeActivity with validLicense false.
			mainIntent.putExtra("validLicense", false);
			Notification.Builder notification = new Notification.Builder(manager.context).setSmallIcon(R.drawable.icon)
					.setTicker("Trial Expired");
			notification.setAutoCancel(true);
			PendingIntent contentIntent = PendingIntent.getActivity(
					manager.context, 0, mainIntent, 0);
			notification.setContentTitle("Trial Expired").setContentText(
					"Your trial has now expired").setContentIntent(contentIntent);
			notificationManager.notify(6, notification.build());
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(manager.context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("shownExpNoti", true);
			editor.commit();
		}
	}

	/**
	 * Unlike expiry, an error leaves trialExpired untouched, sets notified true, and posts its
	 * notification on every call.
	 */
	@Override
	public final void onLicenseError(String reason) {
		Log.e("finevolume", "Licensing error " + reason);
		GlobalState app = (GlobalState) manager.context;
		app.initialized = false;
		app.notified = true;
		// The broadcast reuses the invalidtrial action, told apart by waserror true plus the
		// reason and device id.
		Intent invalidIntent = new Intent("evderix.finevolume.invalidtrial");
		invalidIntent.putExtra("waserror", true);
		invalidIntent.putExtra("error", reason);
		invalidIntent.putExtra("uuid", manager.getUuid());
		manager.context.sendBroadcast(invalidIntent);

		NotificationManager notificationManager = (NotificationManager) manager.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent mainIntent = new Intent(manager.context,
				MainVolumeActivity.class);
		// The activity gets the same facts under its own keys, with the reason as trialError.
		mainIntent.putExtra("validLicense", false);
		mainIntent.putExtra("waserror", true);
		mainIntent.putExtra("trialError", reason);
		mainIntent.putExtra("uuid", manager.getUuid());
		Notification.Builder notification = new Notification.Builder(manager.context).setSmallIcon(R.drawable.icon)
				.setTicker("Error verifying trial");
		notification.setAutoCancel(true);
		PendingIntent contentIntent = PendingIntent.getActivity(
				manager.context, 0, mainIntent, 0);
		notification.setContentTitle("Error verifying trial")
				.setContentText("Internet access is required to verify trial.").setContentIntent(contentIntent);
		notificationManager.notify(6, notification.build());
	}
}
