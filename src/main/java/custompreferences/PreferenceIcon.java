/*
 * Preference that colours its summary and shows an icon in the widget frame. The icon comes from a
 * constructor argument, from the android:icon attribute, from the installed package
 * com.android.vending, or from the app's own icon, in that order, and onBindView places it on each
 * bind.
 */
package custompreferences;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import evderix.finevolumev2.R;

public class PreferenceIcon extends Preference {
	
	Drawable icon = null;

	public PreferenceIcon(Context context) {
		super(context);
		initIcon(context, null);
	}
	
	public PreferenceIcon(Context context, int iconResource) {
		super(context);
		// Setting the icon before initIcon makes initIcon skip its own lookup.
		icon = context.getResources().getDrawable(iconResource);
		initIcon(context, null);
	}

	public PreferenceIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIcon(context, attrs);
	}
	
	public PreferenceIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIcon(context, attrs);
	}
	
	private void initIcon(Context c, AttributeSet attrs) {
		// An empty summary gives the span below some text to wrap.
		if(getSummary() == null) {
			this.setSummary("");
		}
		SpannableString span = new SpannableString(getSummary());
		// The colour is opaque, and the span covers the whole summary.
		span.setSpan(new ForegroundColorSpan(0xFF00D0FF), 0, span.length(), 0);
		setSummary(span);

        if (icon == null) {
            if (attrs != null && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "icon") != null) {
                // If the attribute is not a resource reference, the app's own icon is used.
                int iconId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "icon", R.drawable.icon);
                icon = c.getResources().getDrawable(iconId);
            } else {
                try {
					icon = c.getPackageManager().getApplicationIcon(
							"com.android.vending");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // The app's own icon is the final fallback when that package is not installed.
                    icon = c.getResources().getDrawable(R.drawable.icon);
                }
            }
		}
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView image = new ImageView(getContext());
		LinearLayout widgetFrame = (LinearLayout)view.findViewById(android.R.id.widget_frame);
		if(widgetFrame != null) {
			int childCount = widgetFrame.getChildCount();
			if(childCount > 0) {
				// Existing children are removed first so repeated binds do not stack images; with
				// no widget frame, no icon is shown.
				widgetFrame.removeViews(0, childCount);
			}
			widgetFrame.addView(image);
			widgetFrame.setVisibility(LinearLayout.VISIBLE);
			image.setBackgroundDrawable(icon);
		}
	}

}
