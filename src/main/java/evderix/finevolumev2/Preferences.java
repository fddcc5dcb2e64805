/*
 * Builds the settings screen from the preferences XML. At runtime it adds a test-menu checkbox
 * when the signature check passes, a Buy entry while the app is locked, and an offset seekbar on
 * SDK 14 and up, then starts VolumeService. While the activity is resumed it listens for
 * preference changes. For a listed set of keys it stops the service, has GlobalState reload its
 * settings and restarts the service when the overlay is on. Dialogs are built on demand by id
 * through showDialog and onCreateDialog, and the help, EULA and UUID dialogs open one another by
 * id.
 */
package evderix.finevolumev2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import custompreferences.PreferenceIcon;

import general.seekbar.SeekbarPreference;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**This activity contains the preferences screen. Many of these preferences are loaded in GlobalState.loadSettings()
 * The dialogs are created with showDialog and onCreateDialog
 *
 */

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private boolean active = true;
	private AudioManager mAudioManager;
    InvalidLicenseReceiver licenseReceiver;
    
    
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream while this screen is in front, rather than
		// the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// This is true only when a signing certificate's hashCode matches one of the two constants
		// in hasValidSignature, and it decides whether the test menu checkbox is added.
		boolean debug =  Preferences.hasValidSignature(getApplicationContext());
		GlobalState globalState=(GlobalState) getApplicationContext();
		mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// This must run before the runtime additions below, because they look up categories by key
		// that are defined in this resource.
		addPreferencesFromResource(R.xml.preferences);
		
		if (debug){
			// Order 0 puts the checkbox first on the top-level screen. Toggling it fires
			// onSharedPreferenceChanged with key testmenu, which sends the music stream to
			// VolumeService.
			CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this.getApplicationContext()); 
			checkBoxPreference.setTitle("test menu");
			checkBoxPreference.setKey("testmenu");
			checkBoxPreference.setEnabled(true);
			checkBoxPreference.setOrder(0);
			PreferenceScreen preferenceScreen = this.getPreferenceScreen();
			if (preferenceScreen != null)
				preferenceScreen.addPreference(checkBoxPreference);
		}
		
	    // Only when GlobalState reports the app as locked is a Buy entry added to
	    // MoreAppsCategory. That category must exist in the XML, because a null lookup result
	    // would make addPreference throw.
	    if (!globalState.unlocked){
	    	 PreferenceIcon unlocker = new PreferenceIcon(this.getApplicationContext(),R.drawable.iconunlocker);
	    	 unlocker.setSummary("");
	    	 unlocker.setTitle("Buy");
	    	 // Clicking the Buy entry fires this intent to view the unlocker's store page.
	    	 unlocker.setIntent(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
	    		        .setAction(Intent.ACTION_VIEW)
	    		        .setData(Uri.parse("market://details?id=evderix.finevolume.unlocker")));
	    	 PreferenceScreen parent=this.getPreferenceScreen();
	    	 PreferenceManager preferenceManager = parent.getPreferenceManager();
	    	 PreferenceCategory tmp =  (PreferenceCategory) preferenceManager.findPreference("MoreAppsCategory");
		    	tmp.addPreference(unlocker);
		}
	    
	    
		// force start of volume listening service
	    Intent volumeIntent = new Intent(this.getApplicationContext(), VolumeService.class);
	    // Option 98 is sent under the service-option extra. onSharedPreferenceChanged sends the
	    // same option to restart the service after settings are reloaded.
	    volumeIntent.putExtra("evderix.finevolumecontrol.serviceoption", 98);	
	    getApplicationContext().startService(volumeIntent);
	    licenseReceiver = new InvalidLicenseReceiver();
	    licenseReceiver.preferences = this;
	    registerReceiver(licenseReceiver, new IntentFilter("evderix.finevolume.invalidlicense"));
	    
		// On SDK 14 and up a persistent seekbar stored under icspaddingportrait is added to
		// othercategory. That key is also in the restart list in onSharedPreferenceChanged, so
		// moving the seekbar restarts the service.
		if (android.os.Build.VERSION.SDK_INT >=14){
			SeekbarPreference offsetSeekbar = new SeekbarPreference(this,null);
			offsetSeekbar.setKey("icspaddingportrait");
			offsetSeekbar.setMessage("");
			offsetSeekbar.resetMax();
			offsetSeekbar.setPersistent(true);
			offsetSeekbar.setTitle("Overlay Dial Offset");
			offsetSeekbar.setMessage("Adjust this value to correctly align the overlay dial around the system volume slider in Android 4.0 (ICS)");
			offsetSeekbar.setSummary("Adjust to fix ICS overlapping overlay");
			PreferenceScreen parent=this.getPreferenceScreen();
			PreferenceManager preferenceManager = parent.getPreferenceManager();
			PreferenceCategory tmp =  (PreferenceCategory) preferenceManager.findPreference("othercategory");
			tmp.addPreference(offsetSeekbar);
		}
		
	}

	///--------------------------------------------------------------------------------------------------------
	///Responsible for creating all the dialogs used in the preferences screens.
	///--------------------------------------------------------------------------------------------------------	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The plain builder dialog is the fallback returned for ids with no case, including 0.
		// Each AlertDialog case calls show() itself, so what is returned is already on screen, and
		// the args Bundle is not read.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = builder.create();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		switch (id) {		
		case 4:
			// Every text dialog inflates the shared dialogbase layout, a ScrollView holding
			// dialogTextview, so long text scrolls.
			ScrollView scrollEULA = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			TextView eulaTextView = (TextView) scrollEULA.findViewById(R.id.dialogTextview);
			// readEula gives empty text when the EULA asset cannot be read, so the dialog then
			// opens blank rather than failing.
			eulaTextView.setText(readEula(this));
			dialog = new AlertDialog.Builder(this)
			.setTitle("EULA").setIcon(R.drawable.icon)
			.setView(scrollEULA)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// OK on the EULA returns to the help dialog (id 3), whose EULA button opens id
					// 4 again, so the user can move between the two.
					showDialog(3);	
				}
			})
			.show();
			break;
		case 5:
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			// The default "error" is what shows when no uuid has been stored yet.
			final String uuid = sharedPref.getString("uuid", "error");
			sharedPref.getInt("expiryTime",0);
			final ScrollView scrollHelp = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			final TextView helpTextView = (TextView) scrollHelp.findViewById(R.id.dialogTextview);
			helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
			helpTextView.setText("");
			helpTextView.append(Html.fromHtml("Your trial key (UUID)<BR>Long press the textbox and select copy<BR> "));
			// expiryTime is stored as an int count of seconds. It is widened to long before the
			// conversion so the multiply by 1000 cannot overflow int: for example 86,400 s becomes
			// 86,400,000 ms.
			Long tsLong = Integer.valueOf(sharedPref.getInt("expiryTime",0)).longValue();
			tsLong = TimeUnit.SECONDS.toMillis(tsLong);
			// A stored 0, or a missing key, means no expiry is known, so an error text replaces
			// the date.
			if (tsLong != 0)
			{
				Date expiryDate = new Date(tsLong);
				helpTextView.append("Expiry Time: "+DateFormat.getDateTimeInstance().format(expiryDate));
			}
			else
				helpTextView.append("Expiry Time: Error. Please restart the app");
			//add uuid as an edit text box
			EditText et=new EditText(this);
			et.setText(uuid);
			// The filter returns the text that is about to be replaced, dest from dstart to dend,
			// so every edit is undone. The box stays read-only while selecting and copying still
			// work.
			et.setFilters(new InputFilter[]{new InputFilter(){

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return dest.subSequence(dstart, dend);
				}}});
			// helpRL must be a RelativeLayout inside dialogbase. The edit box fills its width and
			// is placed below the text view.
			RelativeLayout rl = (RelativeLayout)scrollHelp.findViewById(R.id.helpRL);
			RelativeLayout.LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.BELOW, R.id.dialogTextview);			
			et.setLayoutParams(layout);
			rl.addView(et);
			// Selecting all the text readies it for the long-press copy that the message asks for.
			et.selectAll();
			dialog = new AlertDialog.Builder(this)
			.setTitle("UUID").setIcon(android.R.drawable.ic_dialog_alert)
			.setView(scrollHelp)
			.setNeutralButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.show();
			break;				
		case 3:
			final ScrollView scroll = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			final TextView textView2 = (TextView) scroll.findViewById(R.id.dialogTextview);
			textView2.setText(R.string.help_text);
			textView2.append(Html.fromHtml(""));
			textView2.append(Html.fromHtml("<BR><b>Changelog</b><br>"));
			textView2.append(getText(R.string.change_text));
			// The title reads Full or Free according to GlobalState.unlocked at the moment the
			// dialog is built.
			String edict=((GlobalState) getApplicationContext()).unlocked? "Full":"Free";
			dialog = new AlertDialog.Builder(this)
			.setTitle("v2.0 "+edict).setIcon(R.drawable.icon)
			.setView(scroll)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.setNeutralButton("EULA", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The EULA button opens dialog 4, whose OK leads back here.
					showDialog(4);	
				}
			})
			.show();
			break;		
		case 2:
			final ScrollView scroll3 = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			final TextView textView3 = (TextView) scroll3.findViewById(R.id.dialogTextview);
			textView3.setText("");
			textView3.append(Html.fromHtml("Thank you for purchasing the app, the full features have been activated"));
			dialog = new AlertDialog.Builder(this)
			.setTitle("Purchase completed").setIcon(android.R.drawable.ic_dialog_alert)
			.setView(scroll3)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent volumeIntent2 = new Intent(getApplicationContext(), VolumeService.class);
					// After the purchase notice, OK asks VolumeService to reinitialise using the
					// REINITIALISE option.
					volumeIntent2.putExtra(GlobalState.SERVICE_OPTION, GlobalState.REINITIALISE);	
					getApplicationContext().startService(volumeIntent2);
				}
			}).show();
			break;		
		case 8:
			// The progress dialog is only built here and not shown; the showDialog(8) call that
			// requested it displays it. Setting it cancelable lets Back dismiss it.
			dialog = new ProgressDialog(Preferences.this);
			((ProgressDialog) dialog).setTitle("Please Wait...");
			((ProgressDialog) dialog).setMessage("Working...");
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			break;
		case 1:
			final ScrollView scroll2 = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			final TextView textView = (TextView) scroll2.findViewById(R.id.dialogTextview);
			textView.setText("");
			textView.append(Html.fromHtml("Unable to validate license. <BR>Internet access is requried to validate your copy of this app unlocker.<BR><BR>If you do not have a valid copy, please purchase one from the Android market."));
			dialog = new AlertDialog.Builder(this)
			.setTitle("Invalid License").setIcon(android.R.drawable.ic_dialog_alert)
			.setView(scroll2)
			.setPositiveButton("Buy", new PreferencesMarketListener(this)) 
			.setNeutralButton("Check Again", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Check Again starts InAppBillingService with the market option and the
					// TEST_LICENSE action.
					Intent marketIntent = new Intent(getApplicationContext(), InAppBillingService.class);		
					marketIntent.putExtra(GlobalState.SERVICE_OPTION, GlobalState.MARKET_OPTION);
					marketIntent.putExtra(GlobalState.MARKET_ACTION, GlobalState.TEST_LICENSE);	
					getApplicationContext().startService(marketIntent);
				}
			}) 
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.show();
			break;		
		// Id 0 has no body, so the empty fallback dialog from the builder is returned.
		case 0:

			break;
		}


		return dialog;
	}
	
	///--------------------------------------------------------------------------------------------------------
	///Responsible for creating all the dialogs used in the preferences screens.
	///--------------------------------------------------------------------------------------------------------	
	@Override
	protected Dialog onCreateDialog(int id) {
		// This builds the same dialogs per id as the Bundle overload, with button handling
		// delegated to named listener classes that are given this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = builder.create();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		switch (id) {		
		case 4:
			ScrollView scrollEULA = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			TextView eulaTextView = (TextView) scrollEULA.findViewById(R.id.dialogTextview);
			eulaTextView.setText(readEula(this));
			dialog = new AlertDialog.Builder(this)
			.setTitle("EULA").setIcon(R.drawable.icon)
			.setView(scrollEULA)
			.setPositiveButton("OK", new PreferencesSkipListener(this))
			.show();
			break;
		case 5:
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			final String uuid = sharedPref.getString("uuid", "error");
			// The expiry read is repeated below, where the value is actually used.
			sharedPref.getInt("expiryTime",0);
			final ScrollView scrollHelp = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			final TextView helpTextView = (TextView) scrollHelp.findViewById(R.id.dialogTextview);
			helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
			helpTextView.setText("");
			helpTextView.append(Html.fromHtml("Your trial key (UUID)<BR>Long press the textbox and select copy<BR> "));
			// The int seconds value is widened to long before the conversion to milliseconds,
			// which keeps the multiply from overflowing int.
			Long tsLong = Integer.valueOf(sharedPref.getInt("expiryTime",0)).longValue();
			tsLong = TimeUnit.SECONDS.toMillis(tsLong);
			if (tsLong != 0)
			{
				Date expiryDate = new Date(tsLong);
				helpTextView.append("Expiry Time: "+DateFormat.getDateTimeInstance().format(expiryDate));
			}
			else
				helpTextView.append("Expiry Time: Error. Please restart the app");
			//add uuid as an edit text box
			EditText et=new EditText(this);
			et.setText(uuid);
			et.setFilters(new InputFilter[]{new PreferencesFilter(this)});
			RelativeLayout rl = (RelativeLayout)scrollHelp.findViewById(R.id.helpRL);
			RelativeLayout.LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.BELOW, R.id.dialogTextview);			
			et.setLayoutParams(layout);
			rl.addView(et);
			// Selecting all the text prepares the UUID for copying.
			et.selectAll();
			dialog = new AlertDialog.Builder(this)
			.setTitle("UUID").setIcon(android.R.drawable.ic_dialog_alert)
			.setView(scrollHelp).setNeutralButton("Close", new PreferencesOkListener(this))
			.show();
			break;				
		case 3:
			final ScrollView scroll = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			final TextView textView2 = (TextView) scroll.findViewById(R.id.dialogTextview);
			textView2.setText(R.string.help_text);		
			textView2.append(Html.fromHtml(""));
			textView2.append(Html.fromHtml("<BR><b>Changelog</b><br>"));
			textView2.append(getText(R.string.change_text));
			String edict=((GlobalState) getApplicationContext()).unlocked? "Full":"Free";
			dialog = new AlertDialog.Builder(this)
			.setTitle("v2.0 "+edict).setIcon(R.drawable.icon)
			.setView(scroll)
			.setPositiveButton("OK", new ShowDialogFourPrefsListener(this)) 
			.setNeutralButton("EULA", new PreferencesShowDialogListener(this))
			.show();
			break;		
		case 2:
			final ScrollView scroll3 = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			final TextView textView3 = (TextView) scroll3.findViewById(R.id.dialogTextview);
			textView3.setText("");
			textView3.append(Html.fromHtml("Thank you for purchasing the app, the full features have been activated"));
			dialog = new AlertDialog.Builder(this)
			.setTitle("Purchase completed").setIcon(android.R.drawable.ic_dialog_alert)
			.setView(scroll3)
			.setNegativeButton("OK", new PreferencesNoOpListener(this)).show();
			break;		
		case 8:
			// As in the other overload, this is only built and not shown, and it can be cancelled
			// with Back.
			dialog = new ProgressDialog(Preferences.this);
			((ProgressDialog) dialog).setTitle("Please Wait...");
			((ProgressDialog) dialog).setMessage("Working...");
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			break;
		case 1:
			final ScrollView scroll2 = (ScrollView) inflater.inflate(R.layout.dialogbase,null);
			final TextView textView = (TextView) scroll2.findViewById(R.id.dialogTextview);
			textView.setText("");
			textView.append(Html.fromHtml("Unable to validate license. <BR>Internet access is requried to validate your copy of this app unlocker.<BR><BR>If you do not have a valid copy, please purchase one from the Android market."));
			dialog = new AlertDialog.Builder(this)
			.setTitle("Invalid License").setIcon(android.R.drawable.ic_dialog_alert)
			.setView(scroll2)
			.setPositiveButton("Buy", new PreferencesMarketListener(this)) 
			.setNeutralButton("Check Again", new PreferencesCancelListener(this)) 
			.setNegativeButton("Cancel", new PreferencesCloseListener(this)) 
			.show();
			break;		
		case 0:

			break;
		}


		return dialog;
	}

	/**
	 * Reads the EULA asset line by line into a single text, ending every line with a newline. An
	 * IOException while opening or reading yields an empty string, and the reader is closed on
	 * every path through finally.
	 */
	private static CharSequence readEula(Activity activity) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			// The StringBuilder itself is returned as the CharSequence.
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/**Closes 'closeable', ignoring any checked exceptions. Does nothing if 'closeable' is null.*/
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Stops VolumeService through the application context when enableoverlay is true, which is
	 * also its default, and otherwise through the activity. Both paths name the same service
	 * component.
	 */
	final void stopVolumeService()
	{
	    Intent stopVolumeIntent = new Intent(this, VolumeService.class);
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
	    boolean useOverlay = sharedPref.getBoolean("enableoverlay", true);
		if (useOverlay)
			getApplicationContext().stopService(stopVolumeIntent);
		else
			this.stopService(stopVolumeIntent);
	}

	/** After a re-calibration, lets the overlay pick up the new mappings. */
	final void refreshSettings()
	{
		stopVolumeService();
		((GlobalState)this.getApplicationContext()).loadSettings();
	}
	
	@Override
	protected void onResume()
	{
		//Set up a listener whenever a key changes
		super.onResume();
		PreferenceScreen preferenceScreen = this.getPreferenceScreen();
		// This registration pairs with the unregister in onPause, so preference changes are
		// handled only while the screen is in front.
		preferenceScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		//Disable the per stream volume controls in advanced settings if there is no volumereceiver
	    PackageManager pm  = this.getPackageManager();
	    // If VolumeReceiver has been disabled in the package manager, the per-stream options are
	    // removed from screen_preference. The DEFAULT state counts as enabled because the manifest
	    // setting then applies.
	    ComponentName componentName = new ComponentName(getApplicationContext(), VolumeReceiver.class);
	    int status =pm.getComponentEnabledSetting(componentName);
	    boolean enabled = status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
		   	 status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
	    if (!enabled){
			PreferenceScreen screenChild = (PreferenceScreen) preferenceScreen.findPreference("screen_preference");
			if (screenChild!=null)
			{
				Preference tmp =  preferenceScreen.findPreference("streams_enable");
				if (tmp!=null)
					screenChild.removePreference(tmp);
				tmp = preferenceScreen.findPreference("exempt_apps_pref");
				if (tmp !=null)
					screenChild.removePreference(tmp);
			}
	    }
	    // Profile titles are refreshed from the stored text on every resume.
	    updateProfileTitles(preferenceScreen);
	}

	/**
	 * Sets the title of profilename1 through profilename4 to each one's stored text, so i=0 looks
	 * up profilename1. All four EditTextPreferences must exist in the XML, because a missing key
	 * gives null here.
	 */
	private static void updateProfileTitles(PreferenceScreen preferenceScreen) {
		for (int i = 0;i < 4; i++){
			EditTextPreference tmp =  (EditTextPreference) preferenceScreen.getPreferenceManager().findPreference("profilename"+ (i+1));
			tmp.setTitle(tmp.getText());
	    }
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public boolean onCreateOptionsMenu( android.view.Menu menu ) {
		// The single item uses id 0, which onOptionsItemSelected matches.
		menu.add( 0, 0, 1, "Re-Calibrate" );
		menu.getItem(0).setIcon(android.R.drawable.ic_menu_manage);

		return true;
	}

	public boolean onOptionsItemSelected( android.view.MenuItem menuItem ) {		
		switch ( menuItem.getItemId() ) {			
		case 0: //"Re-Calibrate"
			// Re-Calibrate runs ProfileLoadTask with this activity, passing null as the execute
			// parameters.
			new ProfileLoadTask(this).execute((Object[]) null);
			break;	
		}				

		// Any item is reported as handled, not only item 0.
		return true;
	}
		
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// These keys change how VolumeService behaves. The service is stopped, GlobalState reloads
		// settings, and the service is started again with option 98 if enableoverlay is on
		// (default true). Keys containing customcolor or profilename match any variant, for
		// example profilename3.
		if (key.equals("enabled") || key.equals("transitionpoint")||key.equals("enablenotification")||
				key.equals("enableoverlay") || key.equals("overlaystyle") || key.equals("overlaymutebutton") ||			
				key.equals("enabletransition")|| key.equals("transitionvolume") || key.equals("enablemarker") ||
				key.equals("streams_enable") || key.equals("proximity") ||
				key.equals("showprofileonoverlay") || key.contains("customcolor") || key.equals("volumecurve")
				|| key.equals("headphonevolumelimit") || key.equals("volumechangetrigger") || key.equals("overlaylength")
				|| key.equals("delayapichanges") || key.equals("showdialonoverlay") || key.equals("loaddelay") || key.equals("removeapichanges")
				|| key.equals("enablepercentageoverlay")	|| key.contains("profilename") || key.equals("icspaddingportrait")			
				)			
		{						
			// Stopping first means the start below creates the service again after loadSettings,
			// rather than reusing the running instance.
			stopVolumeService();
			((GlobalState)this.getApplicationContext()).loadSettings();
			if (key.equals("enabled"))
			{
				sharedPreferences.getBoolean("enabled", true);
			}
			if (sharedPreferences.getBoolean("enableoverlay", true)){
			    Intent volumeIntent = new Intent(this.getApplicationContext(), VolumeService.class);
			    volumeIntent.putExtra("evderix.finevolumecontrol.serviceoption", 98);	
			    getApplicationContext().startService(volumeIntent);
			}
		}

		//handle any changes that require the volume overlay to be reinitialised
		if (key.equals("dialSizePortrait") 
				|| key.equals("dialSizeLandscape") || key.equals("pulse")
				|| key.equals("dialcolor") ||key.equals("dialsensitivity"))		
		{						
			stopVolumeService();
		}
        // Each toggle of the test menu, on or off, sends option 2 with the music stream type to
        // VolumeService.
        if (key.equals("testmenu"))
		{		
			Intent volumeIntent = new Intent(this.getApplicationContext(), VolumeService.class);
			volumeIntent.putExtra("evderix.finevolumecontrol.serviceoption", 2);	
			volumeIntent.putExtra("evderix.finevolumecontrol.streamtype", AudioManager.STREAM_MUSIC);
			getApplicationContext().startService(volumeIntent);
		}
        // Any change to quickstart opens the QuickStart tour, whichever way the value changed.
        if (key.equals("quickstart"))
		{		
			Intent startQuickStart = new Intent(this, QuickStart.class);
			startActivity(startQuickStart);
		}
        
        // A profile name edit also updates the titles at once. Such a key also matches the restart
        // list above, so both branches run.
        if (key.contains("profilename")){
    	    updateProfileTitles(getPreferenceScreen());
    	}
          
	}

	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
        try{
	        // The receiver may never have been registered; the IllegalArgumentException that
	        // unregisterReceiver then throws is ignored so shutdown continues.
	        unregisterReceiver(licenseReceiver);
        }
        catch(IllegalArgumentException ex){}
        
        // A removenotification broadcast is sent every time this screen is destroyed.
        sendBroadcast(new Intent("evderix.finevolume.removenotification"));
	}

	
	
	///--------------------------------------------------------------------------------------------------------
	///Check whether the .apk is signed with one of the known keys
	///--------------------------------------------------------------------------------------------------------
    private static Boolean hasValidSignature(Context context) {
    	// Returns true when the Signature.hashCode of any signing certificate equals DEBUG_KEY or
    	// RELEASE_KEY. A NameNotFoundException is printed and gives false.
    	final int DEBUG_KEY = -1733462394;
    	final int RELEASE_KEY = 1533481420;
		boolean isValid = false;
        try {
		    // Look up the signatures
		    final PackageManager packageManager = context.getPackageManager();
		    final PackageInfo packageInfo = packageManager.getPackageInfo(context
		            .getPackageName(), PackageManager.GET_SIGNATURES);
		    // For each signature, compare its hash code to the expected values
		    for (final Signature signature : packageInfo.signatures) {
		        final String hash = Integer.toString(signature.hashCode());
		        // only needs to match one
		        if (signature.hashCode() == DEBUG_KEY || signature.hashCode()==RELEASE_KEY ) {
		            isValid = true;
		            break;
		        }
		    }
		} catch (final PackageManager.NameNotFoundException e) {
		    // Can't get the package
		    // information for some reason
		    e.printStackTrace();
		}
		return isValid;  
    }
	

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
	    // A long press of Back opens the UUID dialog (id 5) and consumes the event; all other keys
	    // get the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	showDialog(5);
	        return true;
	    } else {
	        return super.onKeyLongPress(keyCode, event);
	    }
	}
	
	/**
	 * On the invalidlicense action, matched ignoring case, this shows the invalid-license dialog
	 * (id 1) through its preferences field.
	 */
	public class InvalidLicenseReceiver extends BroadcastReceiver{
		Preferences preferences;
		@Override
		public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equalsIgnoreCase("evderix.finevolume.invalidlicense"))
	        	preferences.showDialog(1);
		}
	}
	

}
