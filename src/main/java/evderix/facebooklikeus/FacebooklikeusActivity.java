/*
 * A preference screen that loads its rows from XML, adds a "Buy" row that opens a store URI, and
 * drops the twitter and facebook rows when they are disabled. It builds plusClient in onCreate
 * and, only when a_2.a(this) returns 0, adds a +1 row to the "prefscreen" screen using that same
 * client. The lifecycle calls a() on the client in onStart and c() in onStop, and onResume
 * refreshes the +1 row's buttons.
 */
package evderix.facebooklikeus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.google.android.gms.plus.a_2;

public class FacebooklikeusActivity extends PreferenceActivity implements com.google.android.gms.common.c, com.google.android.gms.common.d {
    private com.google.android.gms.plus.b plusClient;
    /**
     * Stays null unless the check in onCreate returned 0, which is why onResume tests it.
     */
    private DirectPreferenceFacebook gplusPreference = null;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Built before any row so that the same instance can be handed to the +1 row; the activity
        // is passed for both listener arguments, matching the two interfaces it implements.
        this.plusClient = new com.google.android.gms.plus.c(this, this, this).a().b();
        this.addPreferencesFromResource(XmlIds.xmlResource );
        //add the buy preference
        PreferenceFacebook ok = new PreferenceFacebook(getApplicationContext(), DrawableIds.defaultIcon);
        ok.setSummary("");
        ok.setTitle("Buy");
        // The row launches this intent when tapped; it is set on the row, not started here.
        ok.setIntent(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(Intent.ACTION_VIEW)
        		.setData(Uri.parse("market://details?id=example.finevolume.unlocker")));
        getPreferenceScreen().addPreference(ok);
        //find the twitter and facebook preferences
        final PreferenceFacebook twitterPrefs = (PreferenceFacebook) this.getPreferenceManager().findPreference("twitter");
        final PreferenceFacebook fbPrefs = (PreferenceFacebook)this.getPreferenceManager().findPreference("facebook");
        PreferenceScreen main = this.getPreferenceScreen();
        //remove the prefs that are disabled
        if( !twitterPrefs.isEnabled() ){
        	main.removePreference(twitterPrefs);
        }
        if( !fbPrefs.isEnabled() ){
        	main.removePreference(fbPrefs);
        }
        PreferenceScreen root = this.getPreferenceScreen();
        //add the +1 preference only when the check succeeds
        if( a_2.a(this) == 0 ){
        	//get the preference
        	PreferenceScreen ps = (PreferenceScreen)root.getPreferenceManager().findPreference("prefscreen");
        	// The activity itself, not the application context, is passed, so the dialog built in
        	// setup is attached to this activity.
        	gplusPreference = new DirectPreferenceFacebook(this, "https://play.google.com/store/apps/details?id=example.image3Dlwp", plusClient, 0);
        	ps.addPreference(gplusPreference);
        }
     }
    
    @Override
    protected void onStart() {
	  super.onStart();
      // Paired with c() in onStop, so the client's calls follow the visible lifetime.
      plusClient.a();
    }
    
    @Override
    protected void onResume() {
   	  super.onResume();
   	  // Runs on every return to the screen, dismissing the +1 dialog and updating both buttons.
   	  if( gplusPreference != null )
   		  gplusPreference.refreshButtons();
    }
    
    @Override
    protected void onStop() {
	  super.onStop();
	  plusClient.c();
    }
    
    /**
     * Empty bodies for the two callback interfaces.
     */
    @Override
	public final void a() {	
    }
    
    @Override
	public final void b() {}
}
