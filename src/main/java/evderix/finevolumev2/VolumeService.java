/*
 * Runs a background service that shows a floating volume panel over other apps. onCreate builds
 * the panel once from shared preferences: a seek bar, a rotary dial, a stream icon, a percentage
 * label and optional profile buttons. Each start command with option 2 reads the requested
 * stream's level from the volume controller, updates every widget, adds the panel to the window
 * manager and posts a delayed runnable after overlayTimeout milliseconds. Dragging the seek bar or
 * turning the dial writes a percent through the controller for the stream stored in the global
 * state, then reads the level back to redraw the widgets. Option 7 and proximity readings re-enter
 * the start command for the media stream, and option 10 applies a profile.
 */
package evderix.finevolumev2;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import general.seekbar.volume.VolumeSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import evderix.finevolumev2.dial.DialListener;
import evderix.finevolumev2.dial.DialModel;
import evderix.finevolumev2.dial.DialViewOriginal;
import evderix.volume.VolumeController;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The service is its own seek-bar, dial and sensor listener, so every callback below runs on the
 * same instance that owns the views it updates.
 */
public class VolumeService extends Service implements SeekBar.OnSeekBarChangeListener, DialListener, SensorEventListener
{
	/**
	 * Preference keys read in onCreate; P14 is also written back once a padding has been computed
	 * from the screen size.
	 */
	private static final String P0 = "enableoverlay";
	private static final String P1 = "overlaystyle";
	private static final String P3 = "showdialonoverlay";
	private static final String P5 = "enablepercentageoverlay";
	private static final String P6 = "pulse";
	private static final String P8 = "dialsensitivity";
	private static final String P9 = "proximity";
	private static final String P10 = "showprofileonoverlay";
	private static final String P11 = "customcolor";
	private static final String P13 = "overlaylength";
	private static final String P14 = "icspaddingportrait";

	private final String logTag = "finevolume";
	private AudioManager audioManager;
	WindowManager windowManager;
	private LayoutInflater layoutInflater;

	/**
	 * One layout shared by every addView of the panel, built once in onCreate as a non-focusable
	 * system alert window at the top center.
	 */
	WindowManager.LayoutParams overlayParams;
	boolean suppressed = false;
	boolean dialOverlayEnabled = true;

	/**
	 * Root panel inflated in onCreate; the same view is added on each show and removed by
	 * refresh(VolumeService).
	 */
	View overlayView;
	VolumeSeekBar seekBar;
	/**
	 * Created in onCreate on the main thread; hideOverlayRunnable is removed and reposted on each
	 * show, so the countdown restarts from the latest show.
	 */
	Handler overlayHandler;
	Runnable hideOverlayRunnable;
	ImageView otherStreamIcon;
	TextView messageText;
	TextView percentageText;

	/**
	 * Resource ids for the stream icon; option 2 replaces them per stream on ICS and later, and
	 * the seek bar and dial callbacks reuse whatever was set last.
	 */
	int muteIconRes;
	int volumeIconRes;

	LinearLayout rootLayout;

	/** Main volume dial */
	DialViewOriginal dialView;

	/**
	 * Holds the four profile buttons, filled only when profiles are shown on the panel.
	 */
	private ArrayList profileButtons;
	/**
	 * Dial size factors parsed from string preferences; the one for the current orientation goes
	 * to the dial at construction and is re-applied through setAngle when the orientation differs
	 * on a later show.
	 */
	double portraitDialSize;
	double landscapeDialSize;

	/**
	 * Reassigned from the application context in several methods; each assignment yields the same
	 * application object.
	 */
	GlobalState globalState;

	/** Proximity sensor */
	SensorManager sensorManager;
	Sensor proximitySensor;

	/** Contains all profile switching logic code */
	ProfileManager profileSwitcher;

	/** Class contains logic code for applying volume levels */
	VolumeController volumeMapper = null;

	/** Display names per stream type */
	String[] streamNames = new String[]{"In-call volume", "Volume", "Ringer volume", "Media volume", "Alarm volume", "Notification volume"};
	/** Icon names per stream type */
	String[] streamIconNames = new String[]{"ic_audio_phone", "ic_audio_vol", "ic_audio_ring_notif", "ic_audio_vol", "ic_audio_alarm", "ic_audio_ring_notif"};

	/**
	 * Cached process list and the elapsed-realtime time it was fetched; isTargetAppInForeground
	 * refreshes it at most every three seconds.
	 */
	List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
	long lastProcessCheck = 0;
	/**
	 * Wall-clock time of the last accepted proximity event; -1 lets the first event through.
	 */
	private long lastProximityTime = -1;
	/**
	 * Delay in milliseconds before hideOverlayRunnable runs; onCreate replaces this default from
	 * the overlaylength preference.
	 */
	int overlayTimeout = 2100;
	private boolean showDial = true;
	private boolean showPercentage = true;
	/**
	 * Top padding in pixels for the ICS spacer row; a stored value of -1 means no padding has been
	 * computed yet.
	 */
	private int topPadding = 80;
	private int reserved = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		// The cast only works when GlobalState is the application class; any other application
		// class makes it throw ClassCastException.
		globalState = (GlobalState) getApplicationContext();

		// Built from the curve, limit and delay settings in GlobalState; every read and write of a
		// stream level in this class goes through it.
		volumeMapper = new VolumeController(getApplicationContext(), globalState.volumeCurve, globalState.headphoneLimit, globalState.delayApiChanges, globalState.removeApiChanges);

		// stopSelf only requests a stop, so the rest of onCreate still runs after the toast.
		if (!volumeMapper.loadVolumeMappings(this.getApplicationContext())) {
			Toast t = Toast.makeText(getApplicationContext(), "You must re-generate mappings for Fine volume control+", Toast.LENGTH_LONG);
			t.show();
			this.stopSelf();
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean enableOverlay = preferences.getBoolean(P0, true);

		if (!enableOverlay) {
			stopSelf();
		}

		this.audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		this.windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		this.layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Context context = this.getApplicationContext();

		// TYPE_SYSTEM_ALERT draws above other apps. NOT_FOCUSABLE leaves key input to the app
		// underneath, and NOT_TOUCH_MODAL passes touches outside the panel through to it.
		this.overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		overlayParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		int OS_Int_Version = android.os.Build.VERSION.SDK_INT;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String backGroundStyle = sharedPreferences.getString(P1, "1");
		sharedPreferences.getString("dialcolor", "Blue");
		showDial = sharedPreferences.getBoolean(P3, true);
		// Both sizes are stored as strings, so a non-numeric value makes parseDouble throw here.
		landscapeDialSize = Double.parseDouble(sharedPreferences.getString("dialSizeLandscape", "0.5"));
		portraitDialSize = Double.parseDouble(sharedPreferences.getString("dialSizePortrait", "1"));
		showPercentage = sharedPreferences.getBoolean(P5, true);
		// -1 means no padding is stored yet; the block below computes one from the screen once and
		// saves it.
		topPadding = sharedPreferences.getInt(P14, -1);

		if (topPadding == -1) {
			SharedPreferences prefs	= PreferenceManager.getDefaultSharedPreferences(context);
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int sHeight = display.getHeight();
			int sWidth = display.getWidth();
			int longestSize;

			// Takes the longer side so portrait and landscape give the same value; a 720 by 1280
			// screen gives 1280.
			if (sHeight > sWidth) {
				longestSize = sHeight;
			} else {
				longestSize = sWidth;
			}


			// Only these exact lengths get 110 and any other length gets 80; 1280 gives 110 and
			// 1920 gives 80.
			switch(longestSize) {
				case 800:
				{
					topPadding = 80;
					break;
				}
				case 1196:
				{
					topPadding = 110;
					break;
				}
				case 1184:
				{
					topPadding = 110;
					break;
				}
				case 1280:
				{
					topPadding = 110;
					break;
				}
				default:
				{
					topPadding = 80;
					break;
				}

			}

			// Widens the 110 case to the whole range 1196 to 1280, so 1200, which the switch set
			// to 80, becomes 110.
			if (longestSize <= 1280 && longestSize >= 1196) {
				topPadding = 110;
			}
			// Saves the result so later starts skip the screen check; commit writes synchronously.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(P14, topPadding);
			editor.commit();
		}

		// overlaystyle is stored as a string, so a non-numeric value makes parseInt throw.
		int backGroundStyleInt = Integer.parseInt(backGroundStyle);

		int backgroundRes;
		// Picks the panel background drawable; case 1 may replace backGroundStyleInt, which is
		// read again below to choose the tint slot.
		switch (backGroundStyleInt) {
			case 1: {
				// -1 stands for no numeric color id and stays -1 when dialcolor holds a name such
				// as Blue.
				int dialColorId = -1;

				try {
					dialColorId = Integer.parseInt(sharedPreferences.getString("dialcolor", "Blue"));
				} catch (NumberFormatException nfe) {
					//Not a number: the dial color is a color name
				}

				// A named color becomes a resource name, so Blue looks up panel_bg_blue_nine; a
				// name with no matching drawable gives 0 from getIdentifier.
				if (dialColorId == -1) {
					String dialColorName = sharedPreferences.getString("dialcolor", "blue");
					backgroundRes = getResources().getIdentifier("evderix.finevolumev2:drawable/panel_bg_" + dialColorName.toLowerCase() + "_nine", null, null);
					break;
				}

				// A numeric dial color replaces the style number, so its last digit picks the tint
				// slot below; 23 reads customcolor3.
				backGroundStyleInt = Integer.valueOf(sharedPreferences.getString("dialcolor", null));
				backgroundRes = R.drawable.panel_bg_white_nine;
				break;
			}
			case 2: {
				backgroundRes = R.drawable.froyopanel_background;
				break;
			}
			case 3: {
				backgroundRes = R.drawable.gbpanel_background;
				break;
			}
			case 4: {
				backgroundRes = R.drawable.panel_bg_blue_nine;
				break;
			}
			case 5: {
				backgroundRes = R.drawable.panel_bg_red_nine;
				break;
			}
			case 6: {
				backgroundRes = R.drawable.panel_bg_green_nine;
				break;
			}
			case 7: {
				backgroundRes = R.drawable.panel_bg_yellow_nine;
				break;
			}
			case 8: {
				backgroundRes = R.drawable.panel_bg_pink_nine;
				break;
			}
			//Custom colored panels
			case 21: case 22: case 23: case 24: {
				backgroundRes = R.drawable.panel_bg_white_nine;
				break;
			}
			// Any other style number, including 0, gets gbpanel_background, the same as style 3.
			default:
			{
				backgroundRes = R.drawable.gbpanel_background;
				break;
			}
		}

		overlayHandler = new Handler();
		// Only constructed here; onStartCommand posts it after overlayTimeout on each show.
		hideOverlayRunnable = new DialPressCheckRunnable(this);

		// Extra container that ends up inside rootLayout, padded from 30 dp converted to pixels.
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

		int paddingDps = 30;

		float scale = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding; at density 2.0 this gives 60, so the bottom padding
		// is 30 and the top 20.
		int paddingPixels = (int) (paddingDps * scale + 0.5f);
		int bottomPadding = paddingPixels / 2;
		// This local shadows the topPadding field, and the ICS spacer further down still uses the
		// field.
		int topPadding = paddingPixels / 3;

		//left - top - right - bottom
		relativeLayout.setPadding(paddingPixels, topPadding, paddingPixels, bottomPadding);

		// Inflated with no parent, so the root's own layout attributes are not applied until it is
		// added to the window.
		this.overlayView = layoutInflater.inflate(R.layout.volume_adjust_froyo, null);

		rootLayout = ((LinearLayout) overlayView);

		//Custom colored panels are tinted with the custom color picked by the last digit of the style
		if (backgroundRes == R.drawable.panel_bg_white_nine) {

			String backGroundStyleIntString = Integer.toString(backGroundStyleInt);
			// Takes the last digit of the style number; style 21 gives slot 1, so customcolor1 is
			// read.
			String lastChar = Character.toString(backGroundStyleIntString.charAt(backGroundStyleIntString.length() - 1));
			int dialSize1 = Integer.parseInt(lastChar);
			int bordersize = dialSize1;
			float alpha = 255;

			//Preload preselected color
			int customColor = sharedPreferences.getInt(P11 + bordersize, 0xFF00FF31);
			// Builds the tinted panel from the white nine-patch resources and the stored color.
			Drawable updatePanelRawDrawable = NinePatchTinter.createTintedNinePatch(customColor, backgroundRes, R.drawable.panel_bg_white_normal, getApplicationContext());
			updatePanelRawDrawable.setAlpha((int)alpha);

			Rect padding = new Rect();
			updatePanelRawDrawable.getPadding(padding);
			String onPadding = padding.toString();

			// The old padding is saved first because setting a nine-patch background replaces the
			// view's padding with the drawable's own.
			int origPaddingBottom = rootLayout.getPaddingBottom();
			int origPaddingLeft = rootLayout.getPaddingLeft();
			int origPaddingTop = rootLayout.getPaddingTop();
			int origPaddingRight = rootLayout.getPaddingRight();

			rootLayout.setBackgroundDrawable(updatePanelRawDrawable);

			rootLayout.setPadding(origPaddingLeft, origPaddingTop, origPaddingRight, origPaddingBottom);

		} else {

			// Use a pre-defined background resource

			Drawable drawable = context.getResources().getDrawable(backgroundRes);

			float alpha = 255;

			drawable.setAlpha((int)alpha);
			rootLayout.setBackgroundResource(backgroundRes);

		}

		messageText = ((TextView) overlayView.findViewById(R.id.message));
		// Only the first title; each show replaces it with the stream's name.
		messageText.setText("Media volume");
		messageText.setOnClickListener(new OpenMainActivityClickListener(this));

		percentageText = ((TextView) overlayView.findViewById(R.id.cPercentage));
		// Starts empty; each show, drag or dial turn fills in the percent.
		percentageText.setText("");

		TextView additionalMessageText = (TextView) overlayView.findViewById(R.id.additional_message);
		additionalMessageText.setVisibility(View.GONE);

		AttributeSet attributes = null;

		otherStreamIcon = (ImageView) overlayView.findViewById(R.id.other_stream_icon);
		ImageView ringerIcon = (ImageView) overlayView.findViewById(R.id.ringer_stream_icon);

		//Replace the layout's progress bar with a seek bar built from the same attributes
		ProgressBar levelBar = (ProgressBar) overlayView.findViewById(R.id.level);
		LinearLayout parent = (LinearLayout) levelBar.getParent();
		parent.removeView(levelBar);
		// The result is the open layout parser stopped at the ProgressBar tag, so the seek bar and
		// its layout params both read that tag before it is closed.
		attributes = findProgressBarAttributes(context);

		seekBar = new VolumeSeekBar(context, attributes);
		seekBar.setOnSeekBarChangeListener(this);

		Drawable d = getResources().getDrawable(R.drawable.greenprogress);
		seekBar.setProgressDrawable(d);

		// Reads the layout attributes of the same ProgressBar tag, so the seek bar takes the old
		// bar's size and margins; the parser must still be open here, so close comes after.
		LinearLayout.LayoutParams originalParams = ((LinearLayout.LayoutParams) rootLayout.generateLayoutParams(attributes));
		// Null when the layout has no ProgressBar tag, and findProgressBarAttributes has then
		// already closed the parser.
		if (attributes != null) ((XmlResourceParser) attributes).close();
		
		//Align the speaker icon with the center of our progress bar.
		if (OS_Int_Version >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			parent = (LinearLayout) otherStreamIcon.getParent();

			LinearLayout.LayoutParams originalParams2 = ((LinearLayout.LayoutParams) parent.getLayoutParams());
			originalParams2.setMargins(0, 0, 0, 0);
			parent.setLayoutParams(originalParams2);

		}

		// The seek bar goes into rootLayout after the views already there, and the spacer, dial
		// and profile rows added later come after it.
		rootLayout.addView(seekBar, originalParams);

		// Looks up framework icons by name; getIdentifier returns 0 when the platform lacks one.
		this.muteIconRes = context.getResources().getIdentifier("android:drawable/ic_volume_off_small", null, null);
		this.volumeIconRes = context.getResources().getIdentifier("android:drawable/ic_volume_small", null, null);

		otherStreamIcon.setImageResource(volumeIconRes);
		ringerIcon.setVisibility(View.GONE);

		// Progress is a percent from 0 to 100, the same scale the volume controller reads and
		// writes.
		seekBar.setMax(100);
		seekBar.setOnClickListener(new OpenMainClickListener(this));

		//Hide the overlay after a configured delay
		String overlaylengthMS = sharedPreferences.getString(P13, "2100");
		// Stored as a string; 2100 posts the runnable 2.1 seconds after each show.
		overlayTimeout = Integer.valueOf(overlaylengthMS);

		seekBar.setOnTouchListener(new HideTimerTouchListener(this));

		// Chooses the dial size for the current orientation; onStartCommand re-applies the other
		// size if the orientation changes.
		double use = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? portraitDialSize : landscapeDialSize;

		// customcolor1 is the dial's first color; the block below then sets the color from
		// dialcolor.
		int idx = sharedPreferences.getInt("customcolor1", Color.RED);

		dialView = new DialViewOriginal(context, Double.valueOf(use), idx);

		// Same rule as the panel background: a numeric dialcolor picks a custom color slot by its
		// last digit, so 22 reads customcolor2, with red as the default.
		int dialColor = -1;

		try {
			dialColor = Integer.parseInt(sharedPreferences.getString("dialcolor", "Blue"));
		} catch (NumberFormatException nfe) {
			//Is color name
		}

		if (dialColor == -1) {

			String dialColorName = sharedPreferences.getString("dialcolor", "blue");
			dialView.setColor(dialColorName);

		} else {
			//The last digit of the dial color id selects the custom color
			String toParse = Integer.toString(dialColor);
			String key2 = P11 + (Integer.parseInt(Character.toString(toParse.charAt(toParse.length() - 1))));
			int color = sharedPreferences.getInt(key2, Color.RED);
			dialView.setColorIndex(color);
		}

		RelativeLayout.LayoutParams googleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		dialView.setLayoutParams(googleLayoutParams);

		boolean pulse = sharedPreferences.getBoolean(P6, true);
		int osversion = android.os.Build.VERSION.SDK_INT;

		// The pulse preference switches the dial fade on or off; onDestroy calls stopFade.
		dialView.setFadeEnabled(pulse);

		//Hide the overlay after a configured delay
		overlaylengthMS = sharedPreferences.getString(P13, "2100");
		overlayTimeout = Integer.valueOf(overlaylengthMS);
		dialView.setOnTouchListener(new PressStateTouchListener(this));

		// Registers this service as the model's DialListener, which receives setLocked,
		// onStateChanged and refresh.
		dialView.getModel().setDialListener(this);

		//Map the dial sensitivity preference onto the range 15..80
		int sensitivity_min = 15;

		int sensitivity_max = 80;
		int dialSense = sharedPreferences.getInt(P8, 35);
		//default dial sensitivity should be 35
		int change = (dialSense * (sensitivity_max - sensitivity_min) / 100) + sensitivity_min;
		dialView.getModel().setSensitivity(change);

		//Extra top spacing on ICS and later
		if (OS_Int_Version >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			LinearLayout topLayout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Uses the topPadding field from the screen-size step, not the local of the same name
			// above.
			topLayout.setPadding(0, this.topPadding, 0, 0);
			rootLayout.addView(topLayout, params);

		}

		//Without the dial, pad the panel instead
		if (this.showDial) {
			rootLayout.addView(dialView);
		} else {
			// Adds 20 pixels to top and bottom in place of the dial.
			int amount = 20;
			rootLayout.setPadding(rootLayout.getPaddingLeft(), rootLayout.getPaddingTop() + amount, rootLayout.getPaddingRight(), rootLayout.getPaddingBottom() + amount);

		}

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootParams.addRule(RelativeLayout.RIGHT_OF);
		rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(relativeLayout, rootParams);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Of the two rows, the first has weight 0 and the second weight 1, so the second takes all
		// spare width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		linearLayout.setLayoutParams(lp);
		linearLayout.setGravity(Gravity.CENTER);

		LinearLayout linearLayout2 = new LinearLayout(this);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		linearLayout2.setLayoutParams(lp);
		linearLayout2.setGravity(Gravity.CENTER);

		LinearLayout rootLinearLayout = new LinearLayout(this);
		rootLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rootLinearLayout.addView(linearLayout);
		rootLinearLayout.addView(linearLayout2);

		relativeLayout.addView(rootLinearLayout);

		this.overlayView = overlayView;

		// The listener is registered only when the preference is on and a sensor exists; otherwise
		// sensorManager stays null.
		boolean proximityEnabled = sharedPreferences.getBoolean(P9, false);

		if (proximityEnabled) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			if (proximitySensor == null) {
				Toast.makeText(this, "Unable to detect Proximity Sensor", Toast.LENGTH_SHORT).show();
			} else {
				try {
					sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
				} catch (Exception e) {
					Log.e(logTag, "failed to register proximity listener");
				}
			}
		}

		boolean showProfile = sharedPreferences.getBoolean(P10, true);

		// With profiles shown, a manager and a row of four buttons are added at the end of
		// rootLayout; otherwise profileSwitcher stays null until option 10 creates it.
		if (showProfile) {

			profileSwitcher = new ProfileManager(this.volumeMapper, this.getApplicationContext(), globalState.loadDelay);

			LinearLayout mainvolume_target = new LinearLayout(getApplicationContext());
			mainvolume_target.setGravity(Gravity.CENTER);
			this.profileButtons = this.createProfileButtons(mainvolume_target);
			rootLayout.addView(mainvolume_target);
		}
	}

	//Called by the dial when it is touched or released
	@Override
	public final void setLocked(boolean _touched) {

		// Passes the touched state straight to the global mute flag.
		globalState.setMuted(_touched);

	}

	@Override
	public final void onStateChanged(DialModel dialProfile, int rotations, boolean userInitiated) {

		// Changes not started by the user leave the volume and the widgets untouched.
		if (userInitiated) {

			globalState = (GlobalState) getApplicationContext();
			// Holds the stream type stored by the last option 2 show in onStartCommand.
			int stream = globalState.getVolumeStep();
			//what's current nub position
			int currentNick = dialProfile.getLevel();

			volumeMapper.setVolumePercent(stream, currentNick);
			// Level is read after the new percent is applied, so the bar and label show the level
			// the stream now has.
			int level = volumeMapper.getLevelPercent(stream);
			seekBar.setProgress(level);

			if (level <= 0) {
				otherStreamIcon.setImageResource(muteIconRes);
			} else {
				otherStreamIcon.setImageResource(volumeIconRes);
			}

			// The leading space and percent sign give a label such as " 42%".
			if (showPercentage) percentageText.setText(" " + level + "%");
		}

	}

	@Override
	public void onDestroy() {
		// Stops the fade and removes the panel before releasing the sensor listener and the
		// headset receiver.
		dialView.stopFade();
		// The static refresh takes the service and removes the panel, unlike the no-argument
		// refresh, which opens the activity.
		refresh(this);

		try {
			// With proximity off sensorManager is null, so this call throws and the catch logs
			// instead.
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			Log.e(logTag, "failed to unregister proximity sensor");
		}

		this.volumeMapper.unregisterHeadsetReceiver();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		globalState = (GlobalState) getApplicationContext();

		// Once the trial has expired, every start command is ignored and only START_NOT_STICKY is
		// returned.
		if (!globalState.trialExpired) {

			//We may not always have flags in the intent
			Bundle extras = null;

			if (intent != null) {
				extras = intent.getExtras();
			}

			// 99 matches no case, so a start without extras does nothing.
			int serviceOption = 99;

			int transitionVolume = 0;

			if (extras != null) {
				// getInt returns 0 for a missing key, so extras without serviceoption also match
				// no case.
				transitionVolume = extras.getInt("evderix.finevolumecontrol.transitionvolume");
				serviceOption = extras.getInt("evderix.finevolumecontrol.serviceoption");
			}


			switch (serviceOption) {
			case 2:
				//Do not do anything if we are inside target app for example during games, etc
				if (!isTargetAppInForeground()) {

					Configuration cfg = getResources().getConfiguration();

					// The dial size is set again only when it differs from the size for the
					// current orientation, which spares the redraw on repeated shows.
					if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {


						if (dialView.getAngle() != portraitDialSize) {
							dialView.setAngle(portraitDialSize);
							dialView.invalidate();
						}

					} else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {

						
						if (dialView.getAngle() != landscapeDialSize) {
							dialView.setAngle(landscapeDialSize);
							dialView.invalidate();
						}
					}

					// extras is non-null here because without extras serviceOption stays 99; a
					// missing streamtype reads as 0.
					int streamType = extras.getInt("evderix.finevolumecontrol.streamtype");
					int level = this.volumeMapper.getLevelPercent(streamType);
					// Stores the stream so later drags and dial turns apply to the stream shown
					// last.
					globalState.setVolumeStep(streamType);
					// Cancels the pending runnable so the panel gets a full timeout from this
					// show.
					this.overlayHandler.removeCallbacks(hideOverlayRunnable);

					// Only types 0 to 5 have names; any other type makes the lookup throw and the
					// title falls back to Volume.
					try {
						messageText.setText(this.streamNames[streamType]);
					} catch (ArrayIndexOutOfBoundsException e) {
						//Stream didn't exist? then set overlay title message to generic Volume
						messageText.setText("Volume");
					}

					if (this.showPercentage) percentageText.setText(" " + level + "%");
					else percentageText.setVisibility(View.GONE);

					seekBar.setProgress(level);

					// Stream types without an icon name keep the default icons.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && streamType < this.streamIconNames.length) {

						// Stream 3 at 0% looks up ic_audio_vol_mute and, when the platform has
						// none, ic_audio_vol.
						if (level <= 0) {

							this.muteIconRes = getApplicationContext().getResources().getIdentifier("android:drawable/" + this.streamIconNames[streamType] + "_mute", null, null);

							//Fall back to the plain stream icon when there is no mute variant
							if (this.muteIconRes == 0) {
								this.muteIconRes = getApplicationContext().getResources().getIdentifier("android:drawable/" + this.streamIconNames[streamType], null, null);
							}

							otherStreamIcon.setImageResource(muteIconRes);
						} else {

							volumeIconRes = getApplicationContext().getResources().getIdentifier("android:drawable/" + this.streamIconNames[streamType], null, null);
							otherStreamIcon.setImageResource(volumeIconRes);
						}
					} else {
						//Older versions keep the default icons
						if (level <= 0) {
							otherStreamIcon.setImageResource(muteIconRes);
						} else {
							otherStreamIcon.setImageResource(volumeIconRes);
						}
					}

					overlayView.invalidate();

					// The marker takes the controller's step percent for the stream, and only for
					// types that have an icon name.
					if (globalState.isMarkerEnabled() && streamType < this.streamIconNames.length) {
						int step = volumeMapper.getStepPercent(streamType);


						this.seekBar.setMarkerPosition(step);
					}

					// addView throws IllegalStateException when the panel is already attached, and
					// the catch only resets the progress, so a show while the panel is visible
					// updates it in place.
					try {

						dialView.getModel().setLevel(level);
						dialView.invalidate();


						this.windowManager.addView(overlayView, overlayParams);
					} catch (IllegalArgumentException e) {
						e.toString();
					} catch (IllegalStateException e) {
						e.toString();
						seekBar.setProgress(level);
					}

					// Posts the runnable after overlayTimeout milliseconds, restarting the
					// countdown on every show.
					this.overlayHandler.postDelayed(hideOverlayRunnable, this.overlayTimeout);
				}
				break;
				case 7:
				{
					// Shows the media stream through the option 2 branch.
					Intent newIntent = new Intent(this, VolumeService.class);
					newIntent.putExtra("evderix.finevolumecontrol.thevolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
					newIntent.putExtra("evderix.finevolumecontrol.streamtype", AudioManager.STREAM_MUSIC);
					newIntent.putExtra("evderix.finevolumecontrol.serviceoption", 2);
					// Calls onStartCommand directly instead of through startService, so the option
					// 2 branch runs at once with the same flags and startId.
					onStartCommand(newIntent, flags, startId);
				}
				break;
				case 10:
				{
					// Created on demand when profiles were not shown on the panel.
					if (this.profileSwitcher == null) {
						profileSwitcher = new ProfileManager(this.volumeMapper, this.getApplicationContext(), globalState.loadDelay);
					}

					if (extras != null) {
						// A missing setprofile key reads as profile 0.
						int profileNumber = extras.getInt("evderix.finevolumecontrol.setprofile");
						this.profileSwitcher.applyProfile(profileNumber, true);

					}
				}
				break;
			}
		}

		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// until a new start request arrives.
		return Service.START_NOT_STICKY;

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


		// Progress set from code reports fromUser as false, so the setProgress call inside this
		// method does not re-enter it.
		if (fromUser) {

			globalState = (GlobalState) getApplicationContext();
			int stream = this.globalState.getVolumeStep();

			//what's current nub position
			int currentNick = seekBar.getProgress();

			// Writes the dragged percent, then reads the level back: the bar snaps to the level
			// actually applied, while the dial gets the raw dragged value.
			volumeMapper.setVolumePercent(stream, currentNick);
			int level = this.volumeMapper.getLevelPercent(stream);
			this.seekBar.setProgress(level);

			dialView.getModel().setLevel(currentNick);
			dialView.invalidate();

			if (level <= 0) {
				otherStreamIcon.setImageResource(this.muteIconRes);
			} else {
				otherStreamIcon.setImageResource(this.volumeIconRes);
			}

			if (showPercentage) percentageText.setText(" " + level + "%");
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Scans the overlay layout for its ProgressBar tag and returns its attributes, or null if none
	 * is found. The attributes are the open parser, which the caller closes after use.
	 */
	private static AttributeSet findProgressBarAttributes(Context context) {

		// getLayout returns a parser over the compiled layout, and each next call moves to the
		// following event in document order.
		XmlResourceParser parser = context.getResources().getLayout(R.layout.volume_adjust_froyo);
		int state = 0;

		//Look for the progressbar node
		do {

			// A parse error is printed and the loop goes on, checking the state left from before
			// the error.
			try {
				state = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Returns on the first ProgressBar start tag and leaves the parser open for the
			// caller.
			if ((state == XmlPullParser.START_TAG) && parser.getName().equals("ProgressBar")) {
				return Xml.asAttributeSet(parser);
			}
		} while (state != XmlPullParser.END_DOCUMENT);

		parser.close();
		return null;
	}

	private boolean isTargetAppInForeground() {

		boolean ret = false;
		//Without target apps and without invert mode there is nothing to check

		if (globalState.alarms != null && globalState.alarms.size() > 0 || globalState.invertMode) {

			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			long now = SystemClock.elapsedRealtime();
			// Fetches the process list at most every three seconds and reuses the cached list in
			// between, so a show shortly after another sees the older list.
			long timerWindow = TimeUnit.SECONDS.toMillis(3);

			if (lastProcessCheck == 0 || runningProcesses == null) {

				runningProcesses = activityManager.getRunningAppProcesses();
				lastProcessCheck = now;

			} else {
				if (now - lastProcessCheck > timerWindow) {

					runningProcesses = activityManager.getRunningAppProcesses();
					lastProcessCheck = now;

				}
			}

			for (int i = 0; i < runningProcesses.size(); i++) {

				if (globalState.alarms.contains(runningProcesses.get(i).processName)) {
					// Lower importance numbers mean more important processes, so anything more
					// important than background counts; a match returns true, or false in invert
					// mode.
					if (runningProcesses.get(i).importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						return !globalState.invertMode;
					}
				}
			}

			//In invert mode, no target app in the foreground counts as a match
			if (globalState.invertMode) {
				ret = true;
			}
		}

		// Stays false when there is neither a target list nor invert mode.
		return ret;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		switch (event.sensor.getType()) {
		case Sensor.TYPE_PROXIMITY:
			// Any reading below the sensor's maximum range counts as near.
			float proximityDistance = event.sensor.getMaximumRange();
			long now = System.currentTimeMillis();

			if (event.values[0] < proximityDistance) {
				//a dirty way to debounce proximity events
				//prevent repeats within one second
				if (now - this.lastProximityTime > 1000) {
					this.lastProximityTime = now;
					// Builds an option 2 intent for the media stream and runs it directly, the
					// same path option 7 takes.
					Intent service = new Intent(getApplicationContext(), VolumeService.class);
					service.putExtra("evderix.finevolumecontrol.serviceoption", 2);
					service.putExtra("evderix.finevolumecontrol.streamtype", AudioManager.STREAM_MUSIC);
					this.onStartCommand(service, 0, 0);
				}
			}
			break;
		}

	}

	/**
	 * Builds four buttons for profile slots 0 to 3, tagged profile1 to profile4 and each given a
	 * click and touch listener bound to this service; globalState.profileNames needs at least four
	 * entries.
	 */
	private ArrayList createProfileButtons(LinearLayout target) {
		ArrayList bList = new ArrayList();

		for (int i = 0; i < 4; i++) {

			globalState = (GlobalState) getApplicationContext();
			String profileName = globalState.profileNames[i];
			Button b = new FadingButton(this, false);
			b.setBackgroundResource(R.drawable.glowbutton2);
			b.setTextSize(10);
			b.setMinEms(5);
			b.setMaxEms(5);
			b.setTag("profile" + (i + 1));
			b.setOnClickListener(new ProfileClickListener(this));
			b.setOnTouchListener(new TimeoutTouchListener(this));
			b.setText(profileName);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			//We want an equal split of screen width across different profile button sizes
			params.weight = 1;
			params.setMargins(4, 3, 3, 4);

			switch (i) {
			case 0:
				target.addView(b, params);
				break;
			case 1:
				target.addView(b, params);
				break;
			case 2:
				target.addView(b, params);
				break;
			default:
				target.addView(b, params);
			}

			// The list index matches the profile slot, from 0 to 3.
			bList.add(i, b);
		}

		return bList;
	}

	//Hides the overlay: once its time is up, and on destroy
	static void refresh(VolumeService service) {
		try {
			// Removing a view that is not attached throws IllegalArgumentException, which is
			// caught, so a second removal after the panel is gone does nothing.
			service.windowManager.removeView(service.overlayView);
		} catch (IllegalArgumentException e) {
			e.toString();
		}
	}

	//Opens the main volume activity
	@Override
	public final void refresh() {

		Intent intent = new Intent(getBaseContext(), MainVolumeActivity.class);
		// NEW_TASK is required to start an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}

}
