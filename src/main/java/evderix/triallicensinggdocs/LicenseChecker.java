/*
 * Decides whether a trial license is valid, either from a cached expiry time or by asking a
 * license server, and reports the outcome to a LicenseListener. The constructor loads cached flags
 * from shared preferences and gathers device details plus a derived device id. check then compares
 * a stored expiry with the clock, or posts the device details and reads valid, expiry and
 * errormessage from the JSON reply. Results go back to preferences, and an expiry broadcast alarm
 * is armed for a valid license or cancelled otherwise.
 */
package evderix.triallicensinggdocs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LicenseChecker : is the main class of the license API Receives the timestamp
 * of the license or requests a new one from the license server via a HTTP POST
 * 
 * 
 */
public final class LicenseChecker {

	private final Context context;

	/**
	 * Kept so cancelAlarm can cancel the same broadcast that scheduleExpiryAlarm registered.
	 */
	private PendingIntent expiryIntent;

	// application details
	Integer appVersion;
	String country;
	String packageName;
	String tag = "evderixLicense";
	String androidVersion;
	Boolean valid;
	/**
	 * Seconds since the epoch, as the millisecond conversions in check and scheduleExpiryAlarm
	 * show; 0 means no expiry is known and sends check to the server.
	 */
	Integer expiry;

	String brand;
	String device;
	String manufacturer;
	String romName;

	boolean hasExtended;

	public String getDeviceId() {
		return deviceId + "";
	}

	String deviceId;

	public LicenseChecker(Integer applicationVersion, String applicationPackage,
			Context context) {

		// Build.VERSION.SDK is the API level as a string, sent to the server as androidversion.
		androidVersion = Build.VERSION.SDK;

		country = context.getResources().getConfiguration().locale.getCountry();
		this.appVersion = applicationVersion;
		this.packageName = applicationPackage;

		this.context = context;
		// get saved state
		SharedPreferences prefs = context.getSharedPreferences(
				"evderixLicensePrefs", Context.MODE_PRIVATE);

		// Cached results of an earlier check; expiry defaults to 0, so a first run goes to the
		// server.
		valid = prefs.getBoolean("evderixLicenseValid", false);
		expiry = prefs.getInt("evderixLicenseExpiry", 0);

		// Appending an empty string turns a missing value into the text "null" instead of a null
		// reference.
		brand = "" + android.os.Build.BRAND;
		device = android.os.Build.DEVICE + "";

		manufacturer = android.os.Build.MANUFACTURER + "";
		romName = android.os.Build.DISPLAY + "";

		hasExtended = prefs.getBoolean("evderixLicenseHasExtended", false);

		new ArrayList<Object>();
		Account[] accounts = AccountManager.get(this.context).getAccounts();

		String email = "";

		// Only the first account's name feeds the device id; with no accounts it stays empty.
		if (accounts.length > 0) {
			email = accounts[0].name + "";
		}

		String androidDeviceId = Settings.Secure.getString(
				this.context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes the text "null", so the hashCode call below cannot fail.
		androidDeviceId = "" + androidDeviceId;

		// The two string hash codes become the high and low 64 bits of the UUID, so the same
		// account name and ANDROID_ID give the same id on every run.
		UUID deviceUuid = new UUID(email.hashCode(),
				androidDeviceId.hashCode());

		this.deviceId = deviceUuid.toString();
	}

	/**
	 * 
	 * Stores some preferences
	 * 
	 */
	private void saveState() {
		// Writes the three cached fields under the keys the constructor reads, so the next
		// LicenseChecker starts from this result; commit writes synchronously before the listener
		// is called.
		SharedPreferences prefs = context.getSharedPreferences(
				"evderixLicensePrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// save the things;
		prefsEditor.putBoolean("evderixLicenseValid", valid);
		prefsEditor.putBoolean("evderixLicenseHasExtended", hasExtended);
		prefsEditor.putInt("evderixLicenseExpiry", expiry);

		prefsEditor.commit();
	}

	/**
	 * 
	 * Parses a string to JSON object
	 * 
	 * @param sServerResponse
	 * @return
	 */
	private JSONObject parseJson(String sServerResponse) {
		// Returns null when the reply is not a JSON object, which check reports as an error.
		JSONObject sJson = null;
		try {
			sJson = new JSONObject(sServerResponse);
		} catch (JSONException e) {
			Log.e(tag, e.toString());
			sJson = null;
		}
		return sJson;
	}

	public Integer getExpiry() {
		return expiry;
	}

	/**
	 * 
	 * cancel the expiry alarm.
	 */
	private void cancelAlarm() {
		AlarmManager scheduler = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// expiryIntent is only assigned in scheduleExpiryAlarm; before that there is nothing to
		// cancel.
		if (expiryIntent != null) scheduler.cancel(expiryIntent);
	}

	/**
	 * 
	 * Schedules a broadcast for when the license expires.
	 */
	private void scheduleExpiryAlarm() {
		// Including the package name keeps the broadcast action distinct for each application
		// using this class.
		String intentString = "evderix.license.expired." + packageName;

		Intent startIntent = new Intent(intentString);

		// A fixed request code with FLAG_UPDATE_CURRENT yields the same pending intent each time,
		// so rescheduling replaces the earlier alarm rather than adding another.
		expiryIntent = PendingIntent.getBroadcast(context, -1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager scheduler = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// fire 60 seconds after the expiry time
		Long timeToFireAlarm = TimeUnit.SECONDS.toMillis(expiry + (60));

		// Example: an expiry of 1,000,000 seconds gives (1,000,000 + 60) * 1000 = 1,000,060,000
		// ms; RTC uses wall-clock time and does not wake the device.
		scheduler.set(AlarmManager.RTC, timeToFireAlarm, expiryIntent);
	}

	/**
	 * Returns at once; the check and every listener callback then run on the new thread, not the
	 * caller's.
	 */
	public synchronized void checkAsync(final LicenseListener listener) {
		Runnable r = new LicenseCheckTask(this, listener);
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * 
	 * performs the license check and processes server's response
	 * 
	 * @param listener
	 */
	public synchronized void check(LicenseListener listener) {
		// Input checks come first; a failure reports one error holding all collected messages and
		// skips both the cache and the server.
		String errorMessage = "";
		Boolean dataError = false;

		if (packageName.length() <= 0) {
			errorMessage += "Invalid Package Name. ";
			dataError = true;
		}
		if (deviceId.length() <= 0) {
			errorMessage += "Invalid device ID. ";
			dataError = true;
		}
		if (packageName.length() <= 0) {
			errorMessage += "Invalid Package Name. ";
			dataError = true;
		}
		if (appVersion == null || appVersion <= 0) {
			errorMessage += "Invalid App version number. ";
			dataError = true;
		}

		if (dataError) {
			Log.e(tag, "Invalid data provided, " + errorMessage);
			listener.onLicenseError("Invalid Data provided to license check: " + errorMessage);
			return;
		}

		// A positive cached expiry is decided locally without contacting the server.
		if (expiry > 0) {
			// there exists a date to check against.
			Calendar expiryDate = Calendar.getInstance();
			Long expiryInMilis = TimeUnit.SECONDS.toMillis(expiry);

			expiryDate.setTimeInMillis(expiryInMilis);
			Calendar currentDate = Calendar.getInstance();

			// Example: expiry 1,000,000 s is 1,000,000,000 ms; once the clock passes that instant
			// the license becomes invalid and its alarm is cancelled.
			if (currentDate.after(expiryDate)) {
				valid = false;

				saveState();
				cancelAlarm();
				listener.onLicenseInvalid();
			} else {
				valid = true;

				saveState();
				scheduleExpiryAlarm();
				listener.onLicenseValid();
			}
		} else {

			HttpClient httpClient = new DefaultHttpClient();
			// The server base address comes from the evderix.licenseserver system property, with a
			// built-in default, and the request path is /add.
			HttpPost post = new HttpPost(System.getProperty("evderix.licenseserver",
					"https://licenseserver.example") + "/add");

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("imei", this.deviceId));
				nameValuePairs.add(new BasicNameValuePair("androidversion", this.androidVersion));
				nameValuePairs.add(new BasicNameValuePair("appversioncode", String.valueOf(this.appVersion)));
				nameValuePairs.add(new BasicNameValuePair("packagename", packageName));
				nameValuePairs.add(new BasicNameValuePair("countrycode", country));
				nameValuePairs.add(new BasicNameValuePair("devicebrand", brand));
				nameValuePairs.add(new BasicNameValuePair("devicename", device));
				nameValuePairs.add(new BasicNameValuePair("manufacturer", this.manufacturer));
				nameValuePairs.add(new BasicNameValuePair("romname", this.romName));

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				String strResponse = "";

				HttpResponse response = httpClient.execute(post);
				HttpEntity resEntity = response.getEntity();
				// readStream joins lines without separators, which does not change how the JSON
				// parses.
				strResponse = readStream(resEntity.getContent()).toString();

				JSONObject serverJson = parseJson(strResponse);

				if (serverJson == null) {
					Log.e(tag, "Failed to generate JSON object from server");
					listener.onLicenseError("Failed to generate JSON object from server");
				} else {
					// Each missing or mistyped field falls back to a default: valid false, expiry
					// 0, no error message.
					Boolean iValue;
					Integer iExpiry;

					try {
						iValue = serverJson.getBoolean("valid");

					} catch (JSONException e) {
						e.printStackTrace();
						iValue = false;
					}
					valid = iValue;
					try {
						iExpiry = serverJson.getInt("expiry");
					} catch (JSONException e) {
						e.printStackTrace();
						iExpiry = 0;
					}
					// Both fields change before the error check, but saveState runs only when
					// there is no error message, so an error reply leaves preferences as they
					// were.
					expiry = iExpiry;
					String errorValue;
					try {
						errorValue = serverJson.getString("errormessage");
					} catch (JSONException e) {
						e.printStackTrace();
						errorValue = "";
					}

					if (errorValue.length() > 0) {
						cancelAlarm();
						listener.onLicenseError("Server Error: " + errorValue);

					} else {

						// Once a positive expiry is saved, later checks decide from the cache
						// instead of asking the server.
						saveState();

						if (valid) {
							scheduleExpiryAlarm();
							listener.onLicenseValid();
						} else {
							cancelAlarm();
							listener.onLicenseInvalid();
						}
					}

				}

			} catch (ClientProtocolException e) {
				// Network or protocol failures report an error and leave the cached state
				// unchanged.
				Log.e(tag, "Failed to contact server", e);

				listener.onLicenseError("Local error: unable to connect to License Server: " + e);
			} catch (IOException e) {
				Log.e(tag, "Failed to contact server", e);

				listener.onLicenseError("Local error: unable to connect to License Server: " + e);
			}

		}

	}

	/**
	 * 
	 * converts the response InputStream for the HTTP Post to a string builder
	 * object
	 * 
	 * @param in
	 * @return
	 */
	private static StringBuilder readStream(InputStream in) {
		// Reads the whole reply line by line; a read failure is logged and the text read so far is
		// returned.
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(in));
		String line = "";

		try {

			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return builder;
	}
}
