/*
 * Runs the main volume screen, which has a rotary dial, six vertical seek bars with stream toggles
 * and percent labels, and four preset buttons. All of them read and write levels through one
 * VolumeController, mappingManager. The slot selected through GlobalState.getVolumeStep is the one
 * the dial and the hardware volume keys act on. Each handler writes a percent to the controller
 * and then reads it back to refresh the other views. onCreate and onResume pick license or
 * calibration dialogs from GlobalState flags, and a receiver registered while the activity is
 * resumed can raise them too. Presets apply a profile on click and save the bars after a long
 * press.
 */
package evderix.finevolumev2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenmelio.android.verticalslidevar.OnProgressChangeListener;
import com.fenmelio.android.verticalslidevar.VerticalSeekBar;
import evderix.finevolumev2.dial.DialListener;
import evderix.finevolumev2.dial.DialModel;
import evderix.finevolumev2.dial.DialViewOriginal;
import evderix.volume.VolumeController;

public class MainVolumeActivity extends Activity implements OnClickListener, OnLongClickListener,
        OnTouchListener, OnProgressChangeListener, DialListener {
    /**
     * These lists are indexed by slot 0–5, and slot 0 is the voice-call bar. toggleButtons and
     * volumeLabels hold null at index 0 so that index i matches bar i.
     */
    private ArrayList toggleButtons;
    private ArrayList seekBars;
    private ArrayList volumeLabels;
    private AudioManager audioManager;
    /**
     * Created last in onCreate, after the controller it wraps has loaded its mappings. onResume
     * resets its delay flag from GlobalState.
     */
    ProfileManager presetManager;
    VolumeController mappingManager;
    GlobalState globalState;
    DialViewOriginal dialView;
    /**
     * Read in onCreate and read again in onResume, so a change in Preferences shows or hides the
     * presets on the next resume.
     */
    boolean alwaysShowProfile;
    private boolean firstRun = true;
    /**
     * Both start empty and are filled in by the license receiver just before it shows dialog 8.
     */
    String errorMessage = "", errorUuid = "";

    Animation fadeInAnimation, pulseUpAnimation, pulseDownAnimation;
    AnimationSet showAnimationSet, hideAnimationSet;
    Animation hideScaleAnimation, hideFadeAnimation;
    /**
     * Indices 0–3 are the preset FadingButtons tagged profile1 to profile4. Index 4 is a Preset
     * Options button that is never put in a layout, so every loop over presets stops at 4.
     */
    ArrayList profileButtons;
    /**
     * Registered in onCreate and again in every onResume, and unregistered in onPause. Errors from
     * registering and unregistering are swallowed.
     */
    MainInvalidLicenseReceiver invalidLicenseReceiver;

    /**
     * Only assigned when the startup block in onCreate runs; otherwise it stays null, which
     * onDestroy checks for.
     */
    com.google.android.apps.analytics.g tracker;

    /**
     * Work runs in a fixed order: the rating prompt, preference defaults and the dial come first.
     * Views looked up by id come after setContentView. ProfileManager is created last, once
     * mappingManager exists.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        globalState = (GlobalState) this.getApplicationContext();
        
        //show appraiser popup
        SharedPreferences appraiser = getSharedPreferences("apprater", 0);
        // Until dontshowagain is set, every launch increments launch_count. The editor is
        // committed at the end of this block even when no dialog is shown, so the count always
        // persists.
        if (!appraiser.getBoolean("dontshowagain", false)) {


            boolean isUnlocked = ((GlobalState) getApplicationContext()).unlocked;
            Editor editor = appraiser.edit();
            
            // Increment launch counter
            long launch_count = appraiser.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = appraiser.getLong("date_firstlaunch",0);
            // A stored 0 means the first launch was never recorded, so the current time becomes
            // the baseline for the waiting period.
            if (date_firstLaunch==0) {
            	date_firstLaunch = System.currentTimeMillis();
            	editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Wait at least n days before opening
            if (launch_count >= 2)
            {
                // The prompt needs at least two launches and the waiting period to have passed,
                // and even then it appears only when GlobalState reports the copy unlocked.
                if (System.currentTimeMillis() >= date_firstLaunch +(432000000)) // (1000 millis * 60 * 60 * 24 * 5 = 5 days)
                {
                	if(isUnlocked)
                	{
	                    final Dialog dialog = new Dialog(this);
	                    dialog.setTitle("Please rate the app");
	
	                    
	                    
	                    LinearLayout ll = new LinearLayout(this);
	                    ll.setOrientation(LinearLayout.VERTICAL);
	
	                    TextView tv = new TextView(this);
	                    tv.setTextColor(Color.WHITE);
	                    tv.setText("If you enjoy using Fine Volume Control, please consider commenting or rating us on the Market. Thanks for your support!"
	                    +"\n\nIf you have any problems, please email us. dev@volumeapp.example");
	                    
	                    // Linkify.ALL makes the contact address in the message tappable.
	                    Linkify.addLinks(tv, Linkify.ALL);
	                    tv.setWidth(260);
	                    tv.setPadding(14, 0, 4, 10);
	                    ll.addView(tv);
	
	                    Button b1 = new Button(this);
	                    b1.setText("Rate");
	                    b1.setOnClickListener(new RateClickListener(this, dialog ));
	                    ll.addView(b1);
	                    
	                    ImageView iv = new ImageView(this);
	                    iv.setImageResource(R.drawable.divider_horizontal_dark);
	                    iv.setPadding(5, 5, 5, 10);
	                    ll.addView(iv);
	
	                    Button b2 = new Button(this);
	                    b2.setText("Remind me later");
	                    b2.setOnClickListener(new DismissDialogListener( dialog ));
	                    ll.addView(b2);
	
	                    Button b3 = new Button(this);
	                    b3.setText("No, thanks");
	                    b3.setOnClickListener(new DontShowAgainListener( editor, dialog ));
	                    ll.addView(b3);
	
	                    dialog.setContentView(ll);
	                    dialog.show();
                	}
                }
            }
           
            editor.commit();
        }
        
        
        // setDefaultValues only fills keys that have no stored value, so passing true here
        // reapplies missing defaults on every create without overwriting user choices.
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences, true);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean pref = settings.getBoolean("fci", false);
        
        // The tracker block runs when the copy is locked or when fci is unset. An unlocked copy
        // runs it once, sets fci, and skips it on every later launch.
        if(!globalState.unlocked || !pref)
        {
	        tracker = com.google.android.apps.analytics.g.a();
	        tracker.a("UA-00000000-0", getApplicationContext());
	
	        tracker.a("/appStateInitialisedv2");
	         
	        if(globalState.unlocked)
	        {
	        	tracker.a("/unlockerPresentv2");
	        }
	
	        tracker.b();
	        
	        
	        
	        if(globalState.unlocked && !pref)
	        {
	        	Editor editor = settings.edit();
	    		editor.putBoolean("fci", true);
	    		editor.commit();
	        }
        }
        
        // The dial is built before the content view exists and is added to lldialholder
        // afterwards. Its start color is the customcolor1 slot, falling back to Color.RED, and
        // user turns reach onStateChanged.
        dialView = new DialViewOriginal(this, 1d, settings.getInt("customcolor1", Color.RED));
        dialView.getModel().setDialListener(this);
       
        
        setContentView(R.layout.mainvolumecontrol);

         // Curve, headphone limit and API-change options come from GlobalState. onResume pushes
         // them into this controller again.
         mappingManager = new VolumeController(getApplicationContext(), globalState.volumeCurve,
                 globalState.headphoneLimit, globalState.delayApiChanges, globalState.removeApiChanges);

        setVolumeControlStream(AudioManager.STREAM_MUSIC); // hw buttons control the music stream

        // Volume mapping manager init and load
        boolean resourcesLoaded = mappingManager
                .loadVolumeMappings(getApplicationContext());
        // A failed load also makes later, non-first launches reopen the calibration dialog, id 5.
        if (!resourcesLoaded) {
            Toast.makeText(getApplicationContext(), "You must re-generate mappings for Fine volume control", Toast.LENGTH_LONG).show();
        }

        LinearLayout ll = ((LinearLayout) findViewById(R.id.outerMostLinearLayout));

        ll.getBackground().setDither(true);

        ((LinearLayout) findViewById(R.id.lldialholder)).addView(dialView, 
        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int id;
        
        
        seekBars = new ArrayList();
        // Bars are found by name, seekBar0 to seekBar5, so a list index equals the digit in the
        // id. After the loop, bar 0 gets the voice-call maximum and works in raw steps. It also
        // loses its touch listener, and bar 5 is disabled because onProgressChanged drives it from
        // bar 2.
        for (int i = 0; i < 6; i++) {
            String seekBarName = "seekBar" + i;
            id = getResources().getIdentifier(seekBarName, "id", "evderix.finevolumev2");
            VerticalSeekBar seekbar = (VerticalSeekBar) findViewById(id);
            seekbar.setOnProgressChangeListener(this);
            seekbar.setOnTouchListener(this);
            
            seekBars.add(i, seekbar);
        }

        // get sys  max volumes, give to volume seekbar
        audioManager = (AudioManager) getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        ((VerticalSeekBar) seekBars.get(0)).setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        ((VerticalSeekBar) seekBars.get(0)).setOnTouchListener(null);
        ((VerticalSeekBar) seekBars.get(5)).setEnabled(false);

        // Slot 0 has no toggle, so the null placeholder keeps toggle i aligned with bar i for i =
        // 1..5.
        toggleButtons = new ArrayList();
        toggleButtons.add(0, null);
        

        // These are iconimagebutton1 to 5. onClick recovers the slot from the last character of
        // the id's entry name.
        for (int i = 1; i < 6; i++) {
            String toggleButtonName = "iconimagebutton" + i;

            id = getResources().getIdentifier(toggleButtonName, "id", "evderix.finevolumev2");
            toggleButtons.add(i, (ToggleButton) findViewById(id));
            ((ToggleButton) toggleButtons.get(i)).setOnClickListener(this);
        }
       
        // Labels volPCtextview1 to 5 use the same null-at-0 layout. onProgressChanged looks up
        // volPCtextview0 separately by id.
        volumeLabels = new ArrayList();
        volumeLabels.add(0, null);
        for (int i = 1; i < 6; i++) {
            String volumeTextName = "volPCtextview" + i;
            id = getResources().getIdentifier(volumeTextName, "id", "evderix.finevolumev2");
            volumeLabels.add(i, (TextView) findViewById(id));
        }

        GlobalState app = (GlobalState) getApplicationContext();

        // firstrunplus is cleared inside the first-run branch, so that branch runs only once
        // unless the preference is reset.
        firstRun = settings.getBoolean("firstrunplus", true);

        if (firstRun) {

            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            app.setLockScreen(true);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
                    AudioManager.ADJUST_SAME);

            // Two callbacks are queued on the main thread, at 1.5 s and 4 s after create.
            Handler h = new Handler();
            h.postDelayed(new SetFlagRunnable(this),
                    1500);
            h.postDelayed(new VolumeCheckRunnable(this),
                    4000);

            // On first run the code always shows calibration dialog 5, marks first run done, scans
            // for alarm apps and opens QuickStart on top of this screen.
            showDialog(5);
            Editor editor = settings.edit();
            editor.putBoolean("firstrunplus", false);
            editor.commit();
            scanAlarmPackages();
            startActivity(new Intent(this, QuickStart.class));
        }
        else
        {
        	// On later launches the calibration dialog appears only when the stored mappings
        	// failed to load.
        	if(!resourcesLoaded)
        	{
        		showDialog(5);
        	}

        }

        // get extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Editor editor = settings.edit();

            // getBoolean yields false for a missing key. invalidLicense opens dialog 1, and
            // firstbought opens dialog 2 and stores shownFirstBought.
            Boolean inv = extras.getBoolean("invalidLicense");
            if (inv != null && inv == true) {
                showDialog(1);
            }

            Boolean firstbought = extras.getBoolean("firstbought");
            if (firstbought != null && firstbought == true) {
                showDialog(2);
                editor.putBoolean("shownFirstBought", true);
                editor.commit();
            }
        }
        
        // With the overlay enabled, VolumeService is started with 98 in the serviceoption extra;
        // the service decides what that value means.
        if (app.overlayEnabled) {
            Intent intent = new Intent(getApplicationContext(), VolumeService.class);
            intent.putExtra("evderix.finevolumecontrol.serviceoption", 98);
            getApplicationContext().startService(intent);
        }

        // The receiver can show dialogs 1, 7 and 8, and it sets errorMessage and errorUuid before
        // showing 8.
        invalidLicenseReceiver = new MainInvalidLicenseReceiver(this);

        try {
            IntentFilter filter_screen_off = new IntentFilter();
            filter_screen_off.addAction("evderix.finevolume.showinvalidlicense");
            filter_screen_off.addAction("evderix.finevolume.showinvalidtrial");
            filter_screen_off.addAction("evderix.finevolume.invalidtrial");

            this.registerReceiver(invalidLicenseReceiver, filter_screen_off);
        } catch (Exception e) {
        }

        // Only the extra-large size class gets scale 1.5. Every other size, including large, gets
        // 0.7, which is passed to VolumeUpdateRunnable on the main thread.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;


        Double scale = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 1.5 : 0.7;

        Handler uiHandler = new Handler();
        uiHandler.post(new VolumeUpdateRunnable(this, scale));

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT );

        // The show effect fades in over 750 ms while growing to 110% around the center in 250 ms.
        // pulseUp has its own end listener, and pulseDown takes 100 ms to go from 110% back to
        // 100%.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(750);

        pulseUpAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseUpAnimation.setDuration(250);
        pulseUpAnimation.setAnimationListener(new PulseUpEndListener(this));

        pulseDownAnimation = new ScaleAnimation(1.1f, 1, 1.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseDownAnimation.setDuration(100);

        showAnimationSet = new AnimationSet(true);
        showAnimationSet.addAnimation(fadeInAnimation);
        showAnimationSet.addAnimation(pulseUpAnimation);

        // The hide effect shrinks to 50% in 350 ms with a 150 ms fade. fillAfter is false, so the
        // view returns to full size at the end, and what happens next is left to this animation's
        // end listener.
        hideScaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideScaleAnimation.setDuration(350);
        hideScaleAnimation.setFillAfter(false);
        hideScaleAnimation.setAnimationListener(new AnimationEndListener(this));

        hideFadeAnimation = new AlphaAnimation(1, 0);
        hideFadeAnimation.setDuration(150);

        hideAnimationSet = new AnimationSet(true);
        hideAnimationSet.addAnimation(hideScaleAnimation);
        hideAnimationSet.addAnimation(hideFadeAnimation);

        // The presets are created invisible. They are shown here only when alwaysshowprofile is
        // true, which is the default; otherwise the menu toggle or refresh() shows them.
        profileButtons = createPresetButtons((LinearLayout)findViewById(R.id.lltopbutton),(LinearLayout)findViewById(R.id.llbottombutton));


        alwaysShowProfile = settings.getBoolean("alwaysshowprofile", true);

        if ( alwaysShowProfile )
            showPresetButtons();

        // loadDelay sets the preset delay option now, and onResume overwrites
        // presetManager.delayEnabled with the current value each time.
        presetManager = new ProfileManager(mappingManager, getApplicationContext(), app.loadDelay);
    }

    // Second half of the show animation: scales the preset buttons back down
    static void pulseDownPresetButtons(MainVolumeActivity activity) {
        for (int i = 0; i < 4; i++) {
            ((Button) activity.profileButtons.get(i)).startAnimation(activity.pulseDownAnimation);
        }
    }

    /**
     * Each preset flips on its own. A visible one runs the hide set without its visibility being
     * changed here, and a hidden one is made visible first so the show set can be seen.
     */
    private void togglePresetButtons() {
        for ( int i = 0; i < 4; i++ ) {
            if ( ((Button)profileButtons.get(i)).getVisibility() == View.VISIBLE ) {
                ((Button)profileButtons.get(i)).startAnimation( hideAnimationSet );
            } else {
                ((Button)profileButtons.get(i)).setVisibility(View.VISIBLE);
                ((Button)profileButtons.get(i)).startAnimation( showAnimationSet );
            }
        }
    }
    
    /**
     * INVISIBLE rather than GONE keeps the buttons' space in the layout, so the screen does not
     * reflow.
     */
    final void hidePresetButtons() {
        for ( int i = 0; i < 4; i++ ) {
            ((Button)profileButtons.get(i)).setVisibility( View.INVISIBLE );
        }
    }

    private void showPresetButtons() {

        for ( int i = 0; i < 4; i++ ) {
            ((Button)profileButtons.get(i)).setVisibility( View.VISIBLE );
        }

    }

    /**
     * Names come from GlobalState.profileNames[0..3] on every resume, so renamed presets show
     * their new names.
     */
    private void updatePresetLabels() {
        for ( int i = 0; i < 4; i++ ) {
            ((Button)profileButtons.get(i)).setText( globalState.profileNames[i] );
        }
    }

    /**
     * Creates four presets tagged profile1 to profile4, which onClick and onLongClick parse. In
     * portrait, buttons 0 and 2 go in ll and 1 and 3 in ll2. In landscape, 0 and 1 go in ll and 2
     * and 3 in ll2.
     */
    private ArrayList createPresetButtons(LinearLayout ll,LinearLayout ll2) {
    	ArrayList buttons = new ArrayList();

        String buttonText = null;

        for (int i = 0; i < 4; i++) {

            buttonText = globalState.profileNames[i];

            Button button = new FadingButton(this,true);
            button.setTag("profile" + (i + 1));
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            
            button.setText(buttonText);
            button.setBackgroundResource(R.drawable.glowbutton2);
            
            button.setVisibility(View.INVISIBLE);
            // Equal min and max ems give every preset the same text width, whatever the length of
            // its name.
            button.setMinEms(4);
            button.setMaxEms(4);
            
            
            int screenSize = getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
            
            int orientation = getResources().getConfiguration().orientation;
            
            switch(i)
            {
	            case 0:
	            // Every case sets the portrait margins first, and the landscape branch overwrites
	            // them before adding the button.
	            linearParams.setMargins(0,10,0,15);
	            	if(orientation == Configuration.ORIENTATION_PORTRAIT)
	            	{
	            		ll.addView(button, linearParams);
	            	}
					else
					{
						linearParams.setMargins(0, 2, 5, 0);
						ll.addView(button, linearParams);
					}
	             
	           
	            break;
	            case 1:
	            linearParams.setMargins(0,10,0,15);
	           
	            if(orientation == Configuration.ORIENTATION_PORTRAIT)
	          		{
	          		
	          			ll2.addView(button, linearParams);
	          		}
				   else
				   {
						linearParams.setMargins(5, 2, 0, 0);
						ll.addView(button, linearParams);
				   }
	            break;
	            case 2:
	            linearParams.setMargins(0,15,0,10);
	            if(orientation == Configuration.ORIENTATION_PORTRAIT)
	          		{
	            		ll.addView(button, linearParams);
	          		}
				   else
				   {
					   linearParams.setMargins(0,5,5,10);
					   ll2.addView(button, linearParams);
				   }
	            break;
	            case 3:
	            linearParams.setMargins(0,15,0,5);
	            if(orientation == Configuration.ORIENTATION_PORTRAIT)
	         		{
	         			ll2.addView(button, linearParams);
	         		}
				   else
				   {
					   linearParams.setMargins(5, 5, 0, 10);
					   ll2.addView(button, linearParams);
				   }
	            break;
            }
            
           

            buttons.add(i, button);
        }
        
        
        
        // Appended at index 4 without a layout parent or listeners, so it never appears on screen.
        Button plusButton = new Button(this);
        plusButton.setText("Preset Options");
        
        buttons.add((Button)plusButton);
        
     

        return buttons;
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        Window window = getWindow();
        // A 32-bit window format, together with the dithered background set in onCreate, reduces
        // gradient banding.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    // Posts an auto-cancelling notification that opens this activity
    static void showStatusNotification(MainVolumeActivity activity, Spanned text) {
        // The layout shows the app icon and the given text. Tapping opens MainVolumeActivity,
        // FLAG_AUTO_CANCEL removes the notification once tapped, and reusing id 85 replaces any
        // earlier one instead of stacking.
        RemoteViews views = new RemoteViews(activity.getPackageName(), R.layout.custom_notification_layout);
        views.setImageViewResource(R.id.image, R.drawable.icon);
        views.setTextViewText(R.id.text, text);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());
        notification.contentView = views;
        notification.contentIntent = PendingIntent.getActivity(activity, 0,
                new Intent(activity, MainVolumeActivity.class), 0);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(85, notification);
    }

	/**
	 * Builds the managed dialogs with ids 1 to 8; any other id returns an empty AlertDialog. Text
	 * dialogs inflate dialogbase and write into its dialogTextview. This overload matches the one
	 * without a Bundle but uses its own listener classes and differs in some labels, titles and
	 * cancelability.
	 */
	@Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        AlertDialog.Builder builder = null;

        // Fallback result; every known id replaces it.
        AlertDialog alert = new AlertDialog.Builder(this).create();

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (id) {

            case 1: {
                ScrollView sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                TextView tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText("");
                // Html.fromHtml turns the BR tags into line breaks in the appended text.
                tv.append(Html.fromHtml("Internet access is (periodically) required to confirm that your copy is valid."
                        +"<BR>Please connect to the internet and check again."
                        +"<BR>"));
                
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                           .setTitle("Sorry!")
                           .setIcon(android.R.drawable.ic_dialog_alert)
                           .setView(sl)
                           .setPositiveButton("Buy", new MarketOpenClickListener(this) )
                           .setNeutralButton("Check Again", new ToggleOrExitClickListener(this))
                           .setNegativeButton("Cancel", new ExitClickListener(this))
                           .setOnKeyListener(new SearchKeyHandler(this));

                alert = builder.create();
            }
                break;

            case 2: {
                ScrollView sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                TextView tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText("");
                tv.append(Html.fromHtml("Thank you for purchasing the app."));
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                                .setTitle("Purchase completed")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setView(sl)
                                .setNegativeButton("OK", new IgnoreClickListener(this));
                alert = builder.create();
            }
                break;

            // Shows the help text followed by the changelog resource. The title adds Trial for a
            // locked copy, and the neutral button leads to the EULA.
            case 3:
                   
                ScrollView sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                TextView tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText(R.string.help_text);
                
                tv.append(Html.fromHtml(""));
                tv.append(Html.fromHtml("<BR><b>Changelog</b><br>"));
                tv.append(this.getText(R.string.change_text));
                
                GlobalState app = (GlobalState) getApplicationContext();

                String fullfree = "";

                if (!app.unlocked) {
                    fullfree = "Trial";
                }

                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                                .setTitle("v2.1.5 " + fullfree)
                                .setIcon(R.drawable.icon)
                                .setView(sl)
                                .setPositiveButton("OK", new HelpOkClickListener(this))
                                .setNeutralButton("EULA", new ShowDialogClickListener(this));
                
                alert = builder.create();
                break;
            case 4:
                sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                tv = (TextView) sl.findViewById(R.id.dialogTextview);

                // readEula yields an empty string when the asset cannot be read, so the dialog
                // then shows no text.
                tv.setText(this.readEula(this));
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                                .setTitle("EULA")
                                .setIcon(R.drawable.icon)
                                .setView(sl)
                                .setPositiveButton("OK", new NoopClickListener(this));
                alert = builder.create();
                break;
            // Not cancelable, so Back cannot close it; the user has to choose Go or Cancel.
            case 5:
                // state calibrate dialog
                sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText(R.string.generate_mappings_text);
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                                .setTitle("Calibration")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setView(sl)
                                .setPositiveButton("Go", new CalibrationGoClickListener(this))
                                .setNegativeButton("Cancel", new FinishActivityClickListener(this))
                                .setCancelable(false);
                alert = builder.create();
                break;
            case 6:
                // show calibrate wait dialog
                ProgressDialog progDialog = new ProgressDialog(this);
                alert = progDialog;
                progDialog.setTitle("Please Wait...");
                progDialog.setMessage("Working...");
                progDialog.setIndeterminate(true);
                progDialog.setCancelable(true);
                break;
            case 7:
                sl = (ScrollView) li.inflate(R.layout.dialogbase, null);

                GlobalState appUnlocker = (GlobalState) getApplicationContext();

                tv = (TextView) sl.findViewById(R.id.dialogTextview);
                tv.setText(R.string.trial_or_license_expired);
                
                 // The uuid sits in an EditText so it can be selected and copied. It is placed
                 // below dialogTextview inside helpRL and preselected with selectAll.
                 final EditText input = new EditText(this);
                 input.setText(appUnlocker.uuid);
                 input.setFilters(new InputFilter[] { 
                		 new NoInputFilter(this)

                }); 

                RelativeLayout dialogds = (RelativeLayout) sl.findViewById(R.id.helpRL);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.dialogTextview);

                input.setLayoutParams(params);
                
                dialogds.addView(input);
                
                input.selectAll();

                // Not cancelable, so Back does not close it; a key listener is attached as well.
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                                .setTitle("Trial expired")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setView(sl)
                                .setPositiveButton("Go to market", new OpenMarketClickListener(this))
                                .setNegativeButton("Close", new ExitActivityClickListener(this))
                                .setCancelable(false)
                                .setOnKeyListener(new ExpiredSearchKeyListener(this));
                alert = builder.create();
                break;
            case 8:
                // show error dialog
                GlobalState appUnlocker2 = (GlobalState) getApplicationContext();
                String uuid = appUnlocker2.uuid;

                sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                tv = (TextView) sl.findViewById(R.id.dialogTextview);
                tv.setMovementMethod( LinkMovementMethod.getInstance() );
               
                tv.setText("");
                Spanned s =	Html.fromHtml("Error validating trial"
                		+"<BR><BR>Please make sure you are connected to the internet"
                		+"<BR><BR>If you need help, please contact us and quote the following ID (long press to copy): ");
                
                tv.append(s);
               

                // Same arrangement as dialog 7: the uuid field goes below the message inside
                // helpRL.
                final EditText input2 = new EditText(this);
                input2.setText(uuid);
                input2.setFilters(new InputFilter[] { 
               		 new ErrorUuidInputFilter(this)

               }); 
                dialogds = (RelativeLayout) sl.findViewById(R.id.helpRL);

                params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.dialogTextview);

                input2.setLayoutParams(params);
                dialogds.addView(input2);
                input2.selectAll();
                
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                                .setTitle("Error")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setView(sl)
                                .setPositiveButton("Buy", new ErrorBuyClickListener(this))
                                .setNeutralButton("Check Again", new StateCommitClickListener(this))
                                .setNegativeButton("Cancel", new ErrorCancelClickListener(this))
                                .setCancelable(false)
                                .setOnKeyListener(new ErrorSearchKeyListener(this));
                alert = builder.create();
                break;
            default:
                break;
        }
        return alert;
    } 
	
	/**
	 * Covers the same ids as the Bundle overload. Here dialogs 1 and 8 cannot be cancelled, and
	 * the help title says Full or Free.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = null;

        AlertDialog alert = new AlertDialog.Builder(this).create();

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (id) {

            case 1: {
                ScrollView sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                TextView tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText("");
                tv.append(Html.fromHtml("Internet access is (periodically) required to confirm that your copy is valid."
                        +"<BR>Please connect to the internet and check again."
                        +"<BR>"));
                
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                        .setTitle("Sorry!")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(sl)
                        .setPositiveButton("Buy", new InvalidLicenseBuyClickListener(this))
                        .setNeutralButton("Check Again", new StateApplyClickListener(this))
                        .setNegativeButton("Close", new FinishOnClickListener(this))
                        .setCancelable(false)
                        .setOnKeyListener(new SearchKeyListener(this));

                alert = builder.create();
            }
                break;

            case 2: {
                ScrollView sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                TextView tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText("");
                tv.append(Html.fromHtml("Thank you for purchasing the app."));
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                .setTitle("Purchase completed")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(sl)
                .setNegativeButton("OK", new DismissClickListener(this));
                alert = builder.create();
            }
                break;

            case 3:
                ScrollView sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                TextView tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText(R.string.help_text);
                tv.append(Html.fromHtml(""));
                tv.append(Html.fromHtml("<BR><b>Changelog</b><br>"));
                tv.append(this.getText(R.string.change_text));
                
                
                GlobalState app = (GlobalState) getApplicationContext();

                String fullfree = "";

                // The title suffix is Full for an unlocked copy and Free otherwise.
                if (app.unlocked) {
                    fullfree = "Full";
                } else {
                    fullfree = "Free";
                }

                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                .setTitle("v2.1.5 " + fullfree)
                .setIcon(R.drawable.icon)
                .setView(sl)
                .setPositiveButton("OK", new CancelClickListener(this))
                .setNeutralButton("EULA", new ShowDialogFourClickListener(this));


                alert = builder.create();
                break;
            case 4:
                sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText(this.readEula(this));
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
	                .setTitle("EULA")
	                .setIcon(R.drawable.icon)
	                .setView(sl)
	                .setPositiveButton("OK", new NeutralClickListener(this));
                alert = builder.create();
                break;
            case 5:
                // state calibrate dialog
                sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                tv = (TextView) sl.findViewById(R.id.dialogTextview);

                tv.setText(R.string.generate_mappings_text);
                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                .setTitle("Calibration")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(sl)
                .setPositiveButton("Go", new StartTaskClickListener(this))
                .setNegativeButton("Cancel", new FinishClickListener(this))
                .setCancelable(false);
                alert = builder.create();
                break;
            case 6:
                // show calibrate wait dialog
                ProgressDialog progDialog = new ProgressDialog(this);
                alert = progDialog;
                progDialog.setTitle("Please Wait...");
                progDialog.setMessage("Working...");
                progDialog.setIndeterminate(true);
                progDialog.setCancelable(true);
                break;
            case 7:
                sl = (ScrollView) li.inflate(R.layout.dialogbase, null);

                GlobalState appUnlocker = (GlobalState) getApplicationContext();

                tv = (TextView) sl.findViewById(R.id.dialogTextview);
                tv.setText(R.string.trial_or_license_expired);
                
                 final EditText input = new EditText(this);
                 input.setText(appUnlocker.uuid);
                 input.setFilters(new InputFilter[] { 
       		   new RejectInputFilter(this)
       		}); 
                 

                RelativeLayout dialogds = (RelativeLayout) sl.findViewById(R.id.helpRL);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.dialogTextview);

                input.setLayoutParams(params);
                dialogds.addView(input);
                
                input.selectAll();

                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                .setTitle("Trial expired")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(sl)
                .setPositiveButton("Go to market", new MarketClickListener(this))
                .setNegativeButton("Close", new ResetAndFinishClickListener(this))
                .setCancelable(false)
                .setOnKeyListener(new SearchKeyConsumer(this));
                alert = builder.create();
                break;
            case 8:
                // show error dialog
                GlobalState appUnlocker2 = (GlobalState) getApplicationContext();
                String uuid = appUnlocker2.uuid;

                sl = (ScrollView) li.inflate(R.layout.dialogbase, null);
                tv = (TextView) sl.findViewById(R.id.dialogTextview);
                tv.setMovementMethod( LinkMovementMethod.getInstance() );
               
            	tv.setText("");
                Spanned s =	Html.fromHtml("Error validating trial"
                		+"<BR><BR>Please make sure you are connected to the internet"
                		+"<BR><BR>If you need help, please contact us and quote the following ID (long press to copy): " );
               

                final EditText input2 = new EditText(this);
                input2.setText(uuid);
                input2.setFilters(new InputFilter[] { 
              		   new EmptyInputFilter(this)
              		}); 
                dialogds = (RelativeLayout) sl.findViewById(R.id.helpRL);

                params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.dialogTextview);

                input2.setLayoutParams(params);
                dialogds.addView(input2);
                input2.selectAll();
                
                
                  // The message is appended after the uuid field is attached. The field is a
                  // separate view in helpRL, so the text order on screen is unaffected.
                  tv.append(s);

                builder = new AlertDialog.Builder(MainVolumeActivity.this)
                .setTitle("Error")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(sl)
                .setPositiveButton("Buy", new MarketLinkClickListener(this))
                .setNeutralButton("Check Again", new ResetStateClickListener(this))
                .setNegativeButton("Cancel", new DismissAndFinishClickListener(this))
                .setCancelable(false)
                .setOnKeyListener(new SearchKeyFilter(this));

                alert = builder.create();
                break;
            default:
                break;
        }
        return alert;
    } 
    
    /**
     * Reads the EULA asset line by line and ends every line with '\n', whatever the file used. Any
     * IOException returns an empty string, and the reader is closed in finally on every path.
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
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }  
    }
    
    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing
     * if 'closeable' is null.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Cancels the app's notification with id 6. showStatusNotification posts under id 85, so that
     * one is left alone.
     */
    static void cancelNotification(MainVolumeActivity activity) {
        ((NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the options menu XML resource.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public void onDestroy(){
        // Stops the dial fade and releases the controller's headset receiver. tracker is null
        // whenever the onCreate block that creates it was skipped.
        super.onDestroy();
        this.dialView.stopFade();
        mappingManager.unregisterHeadsetReceiver();

        if(tracker != null)
        	tracker.d();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch returns true, including unknown ids. The preferences case has no break and
        // falls into default, which does nothing.
        switch (item.getItemId()) {
            case R.id.help:
                showDialog(3);
                break;
            case R.id.quickstart:
                Intent i2 = new Intent(this, QuickStart.class);
                startActivity(i2);
                break;
            case R.id.presettoggle:
                togglePresetButtons();
                break;
            case R.id.marketDevPageLink:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);

                // Replaces the bare intent above with a market search URI for the publisher's
                // apps.
                intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
                startActivity(intent2);
                break;
            case R.id.preferences:
            	startActivity(new Intent(MainVolumeActivity.this, Preferences.class));
            default:
                break;
        }
        return true;
    }

    // Regenerates the volume mappings with a separate controller, then releases it
    static void regenerateMappings(MainVolumeActivity activity) {
        VolumeController controller = new VolumeController(activity.getApplicationContext(), activity.globalState.volumeCurve,
                activity.globalState.headphoneLimit, activity.globalState.delayApiChanges,
                activity.globalState.removeApiChanges);
        // mappingManager is not touched here. New mappings reach the screen when onResume calls
        // loadVolumeMappings again.
        controller.saveVolumeMappings(activity.getApplicationContext());
        controller.unregisterHeadsetReceiver();
        System.gc();
    }

    @Override
    protected void onResume() {

        super.onResume();

        GlobalState app = (GlobalState) getApplicationContext();
        // Set to true while resumed; onPause sets it back to false.
        app.setLockScreen(true);
        
        // Registration is repeated on every resume because onPause unregisters the receiver.
        try {
            IntentFilter filter_screen_off = new IntentFilter();
            filter_screen_off.addAction("evderix.finevolume.showinvalidlicense");
            filter_screen_off.addAction("evderix.finevolume.showinvalidtrial");
            filter_screen_off.addAction("evderix.finevolume.invalidtrial");
            
            this.registerReceiver(invalidLicenseReceiver, filter_screen_off);
        } catch (Exception e) {
        }
        
        // The first matching case wins. If the copy is licensed and the trial expired, dialog 1
        // opens. If it is not initialized, not unlocked and not notified, 7 is dismissed and shown
        // again. The same with notified set shows 8. Otherwise an expired trial shows 7. Example:
        // initialized=false, unlocked=false, notified=true shows 8.
        if (app.licensed && app.trialExpired) {
            showDialog(1);
        } else {
            if (!app.initialized && !app.unlocked && !app.notified) {
               try
               {
               // dismissDialog throws IllegalArgumentException when dialog 7 was never shown, so
               // that exception is expected and ignored.
               dismissDialog(7);
               }
               catch(IllegalArgumentException e)
               {
            	   
               }
               showDialog(7);
            } else if (!app.initialized && !app.unlocked && app.notified) {
                showDialog(8);
            } else if (app.trialExpired) {
                showDialog(7);
            }

        }

        // An unlocked copy closes trial dialogs 7 and 8, and each dismissal is guarded against
        // never-shown dialogs.
        if(app.unlocked)
        {
	        	try
	            {
	            dismissDialog(7);
	            }
	           catch(IllegalArgumentException e)
	            {
	         	   
	            }
	            
	     		   try
	               {
	            	 dismissDialog(8);
	               }
	               catch(IllegalArgumentException e)
	               {
	            	   
	               }
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // dialcolor is a string preference. A number picks a custom color slot by its last digit,
        // and anything else is taken as a color name. Example: Blue fails to parse, stays -1 and
        // goes to setColor. 21 reads customcolor1, falling back to 0xFF00FF31.
        int dialcolor = -1;

        try {
            dialcolor = Integer.parseInt(settings.getString("dialcolor", "Blue"));
        } catch (NumberFormatException e) {

        }

        if (dialcolor == -1) {
            String dialcolori = settings.getString("dialcolor", "blue");
            dialView.setColor(dialcolori);
        } else {
            String dialcolori = Integer.toString(dialcolor);
            String customColorSetKey = "customcolor" + Integer.parseInt(Character.toString(dialcolori.charAt(dialcolori.length() -1)));

            int customcolor = settings.getInt(customColorSetKey, 0xFF00FF31);
            dialView.setColorIndex(customcolor);
        }

        dialView.setFadeEnabled(settings.getBoolean("pulse", true));

        // Linear remap: 0 gives 15 and 100 gives 80. The default 35 gives 35*65/100 = 22 with
        // integer division, plus 15, which is 37.
        int sensitivity = settings.getInt("dialsensitivity",35);
        sensitivity = (sensitivity * 65 / 100)+15;
        dialView.getModel().setSensitivity(sensitivity);

        applyOverlayStyle();

        // Mappings are reloaded on every resume. If loading fails, the curve, the threshold and
        // all view refreshes are skipped, and the views keep their old values.
        boolean resourcesLoaded = mappingManager.loadVolumeMappings(this);
       
        if(resourcesLoaded)
        {
        	mappingManager.selectCurve(app.volumeCurve);
        	mappingManager.setThreshold(app.headphoneLimit);
        	applySeekBarVolumes();
	        updateDialFromStream();
	        updateToggleStates();
        }

        // Unlike onCreate, this also hides the presets when the preference is off.
        alwaysShowProfile = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).getBoolean( "alwaysshowprofile", true );
        if ( alwaysShowProfile )
            showPresetButtons();
        else
            hidePresetButtons();

        updatePresetLabels();
        
        // Controller options and the preset delay are synced from GlobalState after the views were
        // refreshed.
        mappingManager.setOptions(app.delayApiChanges, app.removeApiChanges);
        presetManager.delayEnabled = app.loadDelay;

    }

    @Override
    protected void onPause() {

        super.onPause();

        GlobalState app = (GlobalState) getApplicationContext();
        // Clears the lock-screen flag set in onResume and stops license broadcasts while the
        // screen is not in front.
        app.setLockScreen(false);

        try {
        	unregisterReceiver(invalidLicenseReceiver);
        } catch (Exception e) {
       
        }
        
        // Clears any edit that was started but not finished. Without this, a long press before
        // leaving would make the first click after returning save instead of only applying.
        for (int i = 0; i < 4; i++)
        {
            ((Button)profileButtons.get(i)).setTag(R.id.presetedit, false);
            ((Button)profileButtons.get(i)).setPressed(false);
            ((FadingButton)profileButtons.get(i)).longPressed = false;
        }

    }

    /**
     * Bar 0 shows the raw voice-call volume, and bars 1–5 show the controller's percent for their
     * slot. In silent or vibrate mode, bars 1, 2 and 5 are then forced to 0. indexOf assumes each
     * bar appears once in the list.
     */
    final void applySeekBarVolumes() {
        for (VerticalSeekBar seekbar : (ArrayList<VerticalSeekBar>) seekBars) {

            if (seekBars.indexOf(seekbar) == 0) {
                seekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
            } else {
                seekbar.setProgress(mappingManager.getLevelPercent(seekBars
                        .indexOf(seekbar)));

                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    ((VerticalSeekBar) seekBars.get(1)).setProgress(0);
                    ((VerticalSeekBar) seekBars.get(2)).setProgress(0);
                    ((VerticalSeekBar) seekBars.get(5)).setProgress(0);
                }
            }
        }

    }

    final void updateDialFromStream() {
        GlobalState appState = (GlobalState)getApplicationContext();
        // A step of 0 means no slot has been chosen, so slot 3 is used. That number equals
        // AudioManager.STREAM_MUSIC, the stream the hardware keys were bound to in onCreate.
        int streamdefault = appState.getVolumeStep();
        int stream;
        if (streamdefault == 0) stream = 3;
        else stream = streamdefault;

        int dialpercent = mappingManager.getLevelPercent(stream);

        dialView.getModel().setLevel(dialpercent);
        dialView.invalidate();
    }

    /**
     * All five toggles are reset to unchecked and clickable with normal labels. The selected slot
     * is then made bold, checked and unclickable so it cannot be switched off. Toggle 5 is never
     * clickable.
     */
    final void updateToggleStates() {
        GlobalState appState = (GlobalState) getApplicationContext();
        int streamdefault = appState.getVolumeStep();
        int stream;
        if (streamdefault == 0) {
            stream = 3;
        } else {
            stream = streamdefault;
        }

        for (int i = 1; i < 6; i++) {

            ((TextView) volumeLabels.get(i)).setTypeface(Typeface.DEFAULT);

            ((ToggleButton) toggleButtons.get(i)).setChecked(false);
            ((ToggleButton) toggleButtons.get(i)).setClickable(true);
        }

        ((ToggleButton) toggleButtons.get(5)).setClickable(false);

        ((TextView) volumeLabels.get(stream)).setTypeface(Typeface.DEFAULT_BOLD);

        ((ToggleButton) toggleButtons.get(stream)).setChecked(true);
        ((ToggleButton) toggleButtons.get(stream)).setClickable(false);

    }

    private void refreshToggleStates() {
        updateToggleStates();

    }

    /**
     * Chooses the background for each toggle's parent panel and for the main bar panel from
     * overlaystyle. Styles 4–8 use fixed colored drawables. Styles 21–24, and numeric dialcolor
     * values under styles 1–3, tint the white drawable with a custom color. Other dialcolor values
     * under styles 1–3 look up a drawable by color name. Example: style 22 uses customcolor2.
     */
    private void applyOverlayStyle() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        String overlayThemeStr = sharedPreferences.getString("overlaystyle","1");
        int overlayTheme = Integer.parseInt(overlayThemeStr);

        int id;
        int target = R.drawable.panel_bg_blue_nine;

        // the last digit picks the custom color; a numeric dial color replaces the overlay style
        int settingsCustomColorInt = overlayTheme;

        switch (overlayTheme) {
            case 1:

                int dialcolor = -1;

                try {
                    dialcolor = Integer.parseInt(sharedPreferences.getString("dialcolor", "Blue"));
                } catch (NumberFormatException e) {

                }

                if (dialcolor == -1) {
                    String dialcolori = sharedPreferences.getString("dialcolor", "blue");

                    target = R.drawable.panel_bg_custom_lessborder_white;

                    // The name is lowercased, so Red resolves to panel_bg_custom_lessborder_red.
                    // getIdentifier returns 0 when no drawable has that name.
                    id = this.getResources().getIdentifier("evderix.finevolumev2:drawable/panel_bg_custom_lessborder_"+dialcolori.toLowerCase(), null, null);


                      target = id;


                } else {
                    target = R.drawable.panel_bg_custom_lessborder_white;
                    // A numeric dialcolor replaces the style number as the source of the custom
                    // color slot.
                    settingsCustomColorInt = Integer.valueOf(sharedPreferences.getString("dialcolor", null));
                    
                    
                }

                break;
            case 2:
            	
            	
                String dialcolori = sharedPreferences.getString("dialcolor", "Blue");
                
                target = R.drawable.panel_bg_custom_lessborder_white;
                
                int dialcolor0 = -1;

                try {
                	dialcolor0 = Integer.parseInt(sharedPreferences.getString("dialcolor", "Blue"));
                } catch (NumberFormatException e) {

                }

                if (dialcolor0 == -1) {
                    String dialcolori0 = sharedPreferences.getString("dialcolor", "blue");

                    target = R.drawable.panel_bg_custom_lessborder_white;

                    id = this.getResources().getIdentifier("evderix.finevolumev2:drawable/panel_bg_custom_lessborder_"+dialcolori0.toLowerCase(), null, null);


                    target = id;


                } else {
                    target = R.drawable.panel_bg_custom_lessborder_white;
                    settingsCustomColorInt = Integer.valueOf(sharedPreferences.getString("dialcolor", null));
                    
                    
                }
               
                break;
            case 3:

            int dialcolor2 = -1;

            try {
                dialcolor2 = Integer.parseInt(sharedPreferences.getString("dialcolor", "Blue"));
            } catch (NumberFormatException e) {

            }

            if (dialcolor2 == -1) {
                String dialcolori2 = sharedPreferences.getString("dialcolor", "blue");

                target = R.drawable.panel_bg_custom_lessborder_white;

                id = this.getResources().getIdentifier("evderix.finevolumev2:drawable/panel_bg_custom_lessborder_"+dialcolori2.toLowerCase(), null, null);


                target = id;


            } else {
                target = R.drawable.panel_bg_custom_lessborder_white;
                settingsCustomColorInt = Integer.valueOf(sharedPreferences.getString("dialcolor", null));
            }
                break;
            case 4:
                target = R.drawable.panel_bg_custom_lessborder_blue;
                break;
            case 5:
                target = R.drawable.panel_bg_custom_lessborder_red;
                break;
            case 6:
                target = R.drawable.panel_bg_custom_lessborder_green;
                break;
            case 7:
                target = R.drawable.panel_bg_custom_lessborder_yellow;
                break;
            case 8:
                target = R.drawable.panel_bg_custom_lessborder_pink;
                break;
            case 21:
                target = R.drawable.panel_bg_custom_lessborder_white;
                break;
            case 22:
                target = R.drawable.panel_bg_custom_lessborder_white;
                break;
            case 23:
                target = R.drawable.panel_bg_custom_lessborder_white;
                break;
            case 24:
                target = R.drawable.panel_bg_custom_lessborder_white;
                break;
        }

        // Visits iconimagebutton0 to 5 and restyles each button's parent LinearLayout, not the
        // button itself.
        for (int i = 0; i < 6; i++) {
            String iconimagebutton = "iconimagebutton" + i;
            id = this.getResources().getIdentifier(iconimagebutton, "id", "evderix.finevolumev2");

            // A white target means tinting. The slot is the last digit of settingsCustomColorInt,
            // a missing slot falls back to 0xFF00FF31, and NinePatchTinter builds the tinted
            // nine-patch.
            if (target == R.drawable.panel_bg_custom_lessborder_white) {

                View button = findViewById(id);
                String dialcolori = Integer.toString(settingsCustomColorInt);
                int customcolor1 = sharedPreferences.getInt("customcolor" + Integer.parseInt(Character.toString(dialcolori.charAt(dialcolori.length() -1))), 0xFF00FF31);

                Drawable drawableTarget = NinePatchTinter.createTintedNinePatch(customcolor1, target,
                        R.drawable.panel_bg_custom_lessborder_white_normal, getApplicationContext());
                LinearLayout LLbutton = (LinearLayout)button.getParent();

                // Setting a nine-patch background replaces the view's padding with the drawable's,
                // so all four paddings are saved first and written back afterwards.
                int savedSidePaddingT = LLbutton.getPaddingTop();
                int savedSidePaddingB = LLbutton.getPaddingBottom();
                int current2LeftPadding = LLbutton.getPaddingLeft();
                int current2RightPadding = LLbutton.getPaddingRight();

                LLbutton.setBackgroundDrawable(drawableTarget);

                LLbutton.setPadding(current2LeftPadding, savedSidePaddingT, current2RightPadding, savedSidePaddingB);
            } else {

                ToggleButton button = (ToggleButton) findViewById(id);
                ((LinearLayout)button.getParent()).setBackgroundResource(target);
            }
        }

        // set background of seekbar (main one) linearlayout
        LinearLayout LLmain = (LinearLayout)findViewById(R.id.linearLayout1);
        // Only top and bottom padding are kept here; left and right are set to 0.
        int savedSidePadding = LLmain.getPaddingTop();
        int savedSidePaddingB = LLmain.getPaddingBottom();

        if (target == R.drawable.panel_bg_custom_lessborder_white) {

            String dialcolori = Integer.toString(settingsCustomColorInt);
            int customcolor1 = sharedPreferences.getInt("customcolor" + Integer.parseInt(Character.toString(dialcolori.charAt(dialcolori.length() -1))), 0xFF00FF31);
            Drawable drawableTarget = NinePatchTinter.createTintedNinePatch(customcolor1, target, R.drawable.panel_bg_custom_lessborder_white_normal, getApplicationContext());
            LLmain.setBackgroundDrawable(drawableTarget);
        } else {
            LLmain.setBackgroundResource(target);
        }

        LLmain.setPadding(0, savedSidePadding, 0, savedSidePaddingB);
    }

    /**
     * Handles both user drags and programmatic updates. A user change on bar 0 sets the voice-call
     * volume in raw steps. On bars 1–5 it moves the dial, stores the dial's level in the
     * controller and selects that slot. Bar 2 is mirrored onto bar 5. Bars 1 and 2 then read each
     * other back from the controller.
     */
    @Override
    public final void onProgressChanged(VerticalSeekBar seekBar, int progress,
            boolean fromUser) {

        int index = seekBars.indexOf(seekBar);

        if (fromUser) {
            if (index == 0) {
                // The bar index doubles as the stream type: 0 equals
                // AudioManager.STREAM_VOICE_CALL, which is also where bar 0's maximum came from.
                audioManager.setStreamVolume(index, progress,
                        AudioManager.ADJUST_SAME);
            } else {
                dialView.getModel().setLevel(progress);
                dialView.invalidate();

                // The controller gets the level read back from the dial model, not the raw
                // progress.
                mappingManager.setVolumePercent(index, dialView.getModel().getLevel());

                if (index != 0) {
                    globalState.setVolumeStep(index);
                } else  if (index == 0){
                    globalState.setVolumeStep(3);
                }
             
                // Bar 2 drives slot 5. Bar 5 is disabled, so this is the only way it changes.
                if (index == 2) {
                    mappingManager.setVolumePercent(5, progress);
                    ((VerticalSeekBar) seekBars.get(5)).setProgress(progress);
                }
            }
        } else {
            if (index == 2) {
                mappingManager.setVolumePercent(5, progress);
                ((VerticalSeekBar) seekBars.get(5)).setProgress(progress);
            }
        }

        if (index == 2) {
            ((VerticalSeekBar) seekBars.get(1)).setProgress(mappingManager.getLevelPercent(1));
        } else if (index == 1) {
            ((VerticalSeekBar) seekBars.get(2)).setProgress(mappingManager.getLevelPercent(2));
        }

        int id;

        // Bar 0 works in steps, so its label is converted: progress 3 of maximum 7 gives
        // (int)(3/7*100) = 42%. Other bars already hold a percent.
        if (index == 0) {
            String volumeTextName = "volPCtextview" + index;
            id = getResources().getIdentifier(volumeTextName, "id", "evderix.finevolumev2");
            ((TextView) findViewById(id)).setText((int) ((float) progress
                    / (float) seekBar.getMax() * 100) + "%");
        } else {
            String volumeTextName = "volPCtextview" + index;
            id = getResources().getIdentifier(volumeTextName, "id", "evderix.finevolumev2");
            ((TextView) findViewById(id)).setText(progress + "%");
        }
    }

    /**
     * Records every installed package whose name contains alarm in any case, such as
     * com.foo.AlarmClock, in the alarms preferences, using the package name as both key and value.
     * GlobalState then reloads its settings. Entries are only ever added, never removed.
     */
    private void scanAlarmPackages() {

    	 // scan for alarm clock apps and use those installed
        final List<PackageInfo> packages = getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_INSTRUMENTATION);

        Map<String, String> alarmPackages = new HashMap<String, String>();
        
        for (PackageInfo pi : packages) {

         // Create matcher based on java string pattern and ignore case
         Pattern p = Pattern.compile(Pattern.quote("alarm"),Pattern.CASE_INSENSITIVE);
         Matcher m = p.matcher(pi.packageName);

         boolean matchFound = m.find();
            
    	 if (matchFound) {
             alarmPackages.put(pi.packageName, pi.packageName);
         }
        }
        
        
        SharedPreferences settings = getApplicationContext().getSharedPreferences("alarms", 0);
        SharedPreferences.Editor editor = settings.edit();

        for (String set : alarmPackages.keySet()) {
            editor.putString(set, alarmPackages.get(set));
        }
        editor.commit();
        
        ((GlobalState) getApplicationContext()).loadSettings();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching bars 1–5 refreshes the toggle highlight. Returning false lets the seek bar
        // still handle the touch. Bar 0 had its listener removed in onCreate.
        if (v.getId() == R.id.seekBar1 || v.getId() == R.id.seekBar2
                || v.getId() == R.id.seekBar3 || v.getId() == R.id.seekBar4
                || v.getId() == R.id.seekBar5) {

            updateToggleStates();
        }

        return false;
    }

    @Override
    public void onClick(View view) {

        // Stream toggles are recognised by resource entry name and presets by tag. Buttons created
        // in code have no id, so getResourceEntryName throws and the name stays empty, which sends
        // them to the tag branch.
        final int id = view.getId();

        String viewidresourcename = "";

        try {
            viewidresourcename = view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {

        }


        int iconimagebuttonIndex = 0;
        if (viewidresourcename.contains("iconimagebutton")) {
            // The last character of the entry name is the slot, so iconimagebutton4 selects slot
            // 4. Only one-digit suffixes are parsed.
            iconimagebuttonIndex = Integer.valueOf(viewidresourcename.substring(viewidresourcename.length() - 1));


            globalState.setVolumeStep(iconimagebuttonIndex);
            
            refreshToggleStates();
            
            updateDialFromStream();
        } else if (view.getTag().toString().contains("profile")) {

            int profileIndex = 0;
                    
            
            // Tag profile3 gives index 3 - 1 = 2 among ProfileManager slots 0–3.
            profileIndex = Integer.valueOf(
                    Character.valueOf(
                            view.getTag().toString().charAt(view.getTag().
                                    toString().length() - 1)).toString()) - 1;

            Boolean edit = (Boolean) view.getTag(R.id.presetedit);

            // After a long press the click saves: the six current bar progresses are stored in the
            // profile, the mark is cleared and VolumeService is stopped. In every case the profile
            // is then applied, and the bars and dial are read back.
            if (edit != null ? edit : false) {
                view.setTag(R.id.presetedit, false);

                int[] savedVolumes = new int[6];

                for(int i=0; i<seekBars.size(); i++)
                    savedVolumes[i] = ((VerticalSeekBar)seekBars.get(i)).getProgress();

                presetManager.saveProfile( profileIndex, savedVolumes );

                Toast.makeText(getApplicationContext(), "Profile Saved", Toast.LENGTH_SHORT).show();
                
                Intent activityIntent = new Intent(getApplicationContext(), VolumeService.class);
                getApplicationContext().stopService(activityIntent);
            }

            
            presetManager.applyProfile(profileIndex, false);
            applySeekBarVolumes();
            updateDialFromStream();
        }
        
    }
    
    /**
     * A long press on a preset marks only that button for editing, and the save happens on the
     * next click. Returning true consumes the long press, so no click fires for it.
     */
    public boolean onLongClick(View view) {

        if ( view.getTag().toString().contains( "profile" ) ) {
            ((FadingButton)view).onLongClick(view);
           
            Toast.makeText(getApplicationContext(), "Edit profile...", Toast.LENGTH_SHORT).show();
            view.setTag(R.id.presetedit, true);
        }

        return true;
        
    }

    /**
     * Both volume keys are consumed on press and release, so the system's own volume handling
     * never sees them here; only ACTION_DOWN changes a level. Other keys go to the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {

        int action = e.getAction();
        int keyCode = e.getKeyCode();

        boolean consumed = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {

                    // An unset step becomes 3 and is saved to GlobalState, so later presses and
                    // the views use the same slot.
                    int streamIndex = globalState.getVolumeStep();
                    if (streamIndex == 0) {
                        streamIndex = 3;
                        globalState.setVolumeStep(streamIndex);
                    }

                    int currpercent = mappingManager.getLevelPercent(streamIndex);

                    currpercent += 1;

                    // Moves one percent per press, capped at 101: from 100, one press gives 101,
                    // and further presses stay there.
                    if (currpercent > 101) {
                        currpercent = 101;
                    }

                    mappingManager.setVolumePercent(streamIndex, currpercent);

                    applySeekBarVolumes();
                    updateToggleStates();
                    updateDialFromStream();
                }
                consumed = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    int streamIndex = globalState.getVolumeStep();
                    if (streamIndex == 0) {
                        streamIndex = 3;
                        globalState.setVolumeStep(streamIndex);
                    }

                    int currpercent = mappingManager.getLevelPercent(streamIndex);

                    currpercent -= 1;

                    // Floors at 0, so pressing at 0 leaves the level unchanged.
                    if (currpercent < 0) {
                        currpercent = 0;
                    }

                    mappingManager.setVolumePercent(streamIndex, currpercent);

                    applySeekBarVolumes();
                    updateToggleStates();
                    updateDialFromStream();
                }
                consumed = true;
                break;
            default:
                consumed = super.dispatchKeyEvent(e);
                break;
        }
        return consumed;
    }

    /**
     * DialListener callback that only flips the visibility of the preset buttons.
     */
    @Override
    public final void refresh() {
        togglePresetButtons();
    }

    /**
     * Only user turns are written. The dial level becomes the selected slot's percent, then the
     * controller's value is read back onto that slot's bar. An unset step maps to 3 here without
     * being saved. The nuck argument is not used for the update.
     */
    @Override
    public final void onStateChanged(DialModel view, int nuck,
            boolean byuser) {

        if (byuser) {

            globalState = (GlobalState) getApplicationContext();

            int streamIndex = globalState.getVolumeStep();

            if (streamIndex == 0) {
                streamIndex = 3;
            }

            int currpercentStream = mappingManager
                    .getLevelPercent(streamIndex);

            int currnuck = view.getLevel();


            mappingManager.setVolumePercent(streamIndex, currnuck);


            currpercentStream = mappingManager
                    .getLevelPercent(streamIndex);

            ((VerticalSeekBar) seekBars.get(streamIndex)).setProgress(currpercentStream);

        }

    }

    /**
     * Required by DialListener; the body is empty.
     */
    @Override
    public final void setLocked(boolean isLocked) {

    }
    
}
