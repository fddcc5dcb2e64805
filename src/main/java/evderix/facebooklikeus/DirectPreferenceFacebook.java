/*
 * A preference row that shows either an icon or a +1 button in its widget frame and reacts to
 * taps. setup picks the mode from the res-auto "type" attribute or from the five-argument
 * constructor, loads the icon, and in +1 mode builds a dialog holding a second button.
 * onCreateView fills the widget frame, onBindView puts the icon back on each bind, and
 * onClick(View) opens the dialog. onClick() opens a page by app URI and falls back to a web URL.
 * refreshButtons is called again by the owning activity to dismiss the dialog and call a on both
 * buttons with the stored client, url and annotation.
 */
package evderix.facebooklikeus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.plus.PlusOneButton;

public class DirectPreferenceFacebook extends Preference implements View.OnClickListener{

	/**
	 * Tried first in facebook mode; if no activity handles it, the same intent is retried with the
	 * web URL below.
	 */
	private final String facebookPageUrl = "fb://page/100000000000001";
	private final String facebookPageWebUrl = "http://www.facebook.com/pages/ExampleApps/100000000000001";
	/**
	 * Twitter mode opens this profile URI, then the follow URI; if the profile URI has no handler,
	 * only the web URL is opened.
	 */
	private final String twitterProfileUrl = "twitter://user?screen_name=exampleapps";
	private final String twitterFollowUrl = "twitter://follow?user_id=100000001";
	private final String twitterWebUrl = "http://twitter.com/exampleapps";
    private Context appContext;
    /**
     * The context exactly as passed in, used to build the row's +1 button; appContext is used for
     * resources and for starting activities.
     */
    private Context themeContext;
    private boolean isFacebook = false;
    private boolean isTwitter = false;
	private boolean isGooglePlus = false;
	/**
	 * Sits inside the dialog's container and is separate from plusOneButton, which is placed in
	 * the row itself.
	 */
	private PlusOneButton dialogPlusOneButton;//for dialogs
	public PlusOneButton plusOneButton;
	com.google.android.gms.plus.b client;
	String url;
	AlertDialog dialog;
	String title; 
	int annotation;
	/**
	 * Stays null in +1 mode; otherwise it comes from a constructor resource or from the type
	 * attribute in setup.
	 */
	private Drawable icon = null;
	ImageView imageView;//container for the drawable
	RelativeLayout container;
	
	public DirectPreferenceFacebook (Context context) {
		super(context, null);
		// Each constructor sets title before setup, because setup's +1 branch passes it to
		// setTitle.
		title = "+1 This";
	    setup(context, null);
	}

	public DirectPreferenceFacebook (Context context, int resource) {
		super(context, null);
		title = "+1 This";
		icon = context.getResources().getDrawable(resource);
	    setup(context, null);
	}
	
	public DirectPreferenceFacebook (Context context, AttributeSet attrs) {
		super(context, attrs);
		title = "+1 This";
	  setup(context, attrs);
	}

	public DirectPreferenceFacebook (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		title = "+1 This";
	  setup(context, attrs);
	}
	
	//creates a +1 preference for the given url
	public DirectPreferenceFacebook (  Context context, String name, com.google.android.gms.plus.b client, int annotation ){
		// isGooglePlus is set before setup so that setup takes the +1 branch even without
		// attributes; name becomes the url handed to both buttons.
		super(context);
		title = "+1 This";
		this.client = client;
		isGooglePlus = true;
		this.annotation = annotation;
		url = name;
		setup(context, null);
	}
	      
	private void setup( Context context, AttributeSet attrs ){
		appContext = context.getApplicationContext();
		themeContext = context;
		// The res-auto "type" attribute picks the mode: "facebook", "twitter" or "gplus", compared
		// ignoring case; without it the row is a plain one.
		if (attrs != null && "facebook".equalsIgnoreCase(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "type"))) {
			isFacebook = true;
			icon = context.getResources().getDrawable(DrawableIds.facebookIcon);
		}else if(  attrs != null && "twitter".equalsIgnoreCase(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "type")) ){
			isTwitter = true;
			icon = context.getResources().getDrawable(DrawableIds.twitterIcon);
		}else if( (attrs != null && "gplus".equalsIgnoreCase(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "type"))) || isGooglePlus ){
			
			// +1 mode shows a button rather than an image, so no drawable is kept.
			icon = null;
			isGooglePlus = true;
			this.setTitle(title);
			
			// Placeholder only; onCreateView swaps in a new button each time a row view is made.
			plusOneButton = new PlusOneButton(context);
			this.dialogPlusOneButton = new PlusOneButton(context);
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			container = new RelativeLayout(getContext());
			container.setPadding(10, 20, 10, 20);
			container.setLayoutParams(lparams);
		  //note I wrap with a relative layout since there should only be one child view
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.addView(this.dialogPlusOneButton, params);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// The dialog is built once here, so onClick(View) and refreshButtons, which show and
			// dismiss it, depend on setup having taken this branch.
			dialog = builder.create();
			dialog.setTitle("Click the icon to +1");
			dialog.setView(container);
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Done", new FacebookDialogListener(this));
		}
		//set the default summary if not explicity set
		if( this.getSummary() == null ){
			this.setSummary("");
		}
		//get the summary text and set the color
		SpannableString txt = new SpannableString(this.getSummary());
		txt.setSpan(new ForegroundColorSpan(0xFF00D0FF), 0, txt.length(), 0);
		this.setSummary(txt);
		// Reloads the icon through the application context, replacing the one the branches above
		// loaded through the passed context.
		if( isFacebook ){
			icon = appContext.getResources().getDrawable(DrawableIds.facebookIcon);
		}else if( isTwitter ){
			icon = appContext.getResources().getDrawable(DrawableIds.twitterIcon);
		}
	}
		

	@Override
	protected View onCreateView(ViewGroup parent) {
	    // Get default view from super
	    View v = super.onCreateView(parent);

	    //Now get the icon container
	    LinearLayout widgetFrame = (LinearLayout) v.findViewById(android.R.id.widget_frame);

	    // attach the ImageView to the container after clearing all existant items.
	    if(widgetFrame != null) { 
	    	// Clears whatever the inflated layout put in the frame before adding this row's own
	    	// widget.
	    	int count = widgetFrame.getChildCount();
	    	if( count > 0 ){
	    		widgetFrame.removeViews(0, count);
	    	}
	    	if( isGooglePlus ){
	    		//attach the button
	    		widgetFrame.removeView(this.plusOneButton);
	    		// A new button each time, since addView rejects a view that still has a parent
	    		// from an earlier row view.
	    		this.plusOneButton = new PlusOneButton(themeContext);
	    		widgetFrame.addView(this.plusOneButton);
	    		this.plusOneButton.a(this.client, url, this.annotation);
            	//allow the whole thing to be clicked, not just the button
            	try{
            		// Assumes the frame's parent is a LinearLayout; if the cast fails or there is
            		// no parent, the rest of this block is skipped and only the trace is printed.
            		LinearLayout parentIcon = (LinearLayout) widgetFrame.getParent();
					widgetFrame.setVisibility(View.VISIBLE);
	            	parentIcon.setFocusable(true);
	            	parentIcon.setClickable(true);
	            	// Sends taps anywhere on the row to onClick(View), which opens the +1 dialog.
	            	parentIcon.setOnClickListener(this);
            	}catch( ClassCastException e ){
            		e.printStackTrace();
            	}catch( NullPointerException e ){
            		e.printStackTrace();
            	}
	    	}else{
	    		// A fresh ImageView per created view; onBindView later sets the icon on whichever
	    		// one was made last.
	    		imageView = new ImageView(getContext());
	    		widgetFrame.addView(imageView);
    	        widgetFrame.setVisibility(View.VISIBLE);
    			imageView.setImageDrawable(icon);
	    	}
	    }
	    return v;
	}
	
	@Override
	protected void onBindView(View view) {
	    super.onBindView(view);
	    // imageView is only assigned in onCreateView's non-+1 branch, so binding relies on that
	    // view having had a widget frame.
	    if( !isGooglePlus ){
	    	imageView.setImageDrawable(icon);	
	    }
	}
	
	@Override
	protected void onClick() {
		super.onClick();
		if( isFacebook ){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( facebookPageUrl ));
			// A new-task flag is needed because the activity is started from the application
			// context rather than an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
				appContext.startActivity(intent);
			}catch(android.content.ActivityNotFoundException e){
				intent.setData(Uri.parse( facebookPageWebUrl ));
				try{
					appContext.startActivity(intent);
				}catch(android.content.ActivityNotFoundException e2){
					//nothing we can do
				}
			}
		}else if( isTwitter ){
			//open the profile first
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( twitterProfileUrl ));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boolean activityFound = true;
			try{
				appContext.startActivity(intent);
				//follow us on twitter
				intent.setData(Uri.parse( twitterFollowUrl ));
			}catch(android.content.ActivityNotFoundException e){
				activityFound = false;
			}
			// When the profile app was found, the follow URI is started as a second activity;
			// otherwise only the web URL is tried.
			if( activityFound ){
				intent.setData(Uri.parse( twitterFollowUrl ));
				try{
					appContext.startActivity(intent);
				}catch(android.content.ActivityNotFoundException e2){
					//nothing we can do
				}	
			}else{
				intent.setData(Uri.parse( twitterWebUrl ));
				try{
					appContext.startActivity(intent);
				}catch(android.content.ActivityNotFoundException e2){
					//nothing we can do
				}
			}
		}
	}
	
	public final void refreshButtons(){
		if( isGooglePlus ){
			// Dismisses the dialog first, then calls a on both buttons with the same client, url
			// and annotation.
			this.dialog.dismiss();
			this.plusOneButton.a(this.client, url, annotation);
			this.dialogPlusOneButton.a(this.client, url, annotation);
		}
	}

	@Override
	public void onClick(View v) {
		//if mine then show the dialog
		if( isGooglePlus ){
			// The dialog's button gets the same a call right after the dialog is shown.
			dialog.show();
			this.dialogPlusOneButton.a(this.client, url, annotation);
		}
	}
	
}
