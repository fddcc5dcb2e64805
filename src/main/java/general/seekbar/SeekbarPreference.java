package general.seekbar;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Generic Class for Seekbar Preference<br>
 * <b>Usage</b>
 * <code>android:dialogMessage
 * - The message you want to display on the dialog
 * <b>android:text</b>
 * - This value defines the suffix
 * android:defaultValue
 * - The default value of the seekbar
 * android:max
 * - The max value for the seekbar please make sure that the value is greater than the defaultValue
 * </code>
 *
 */
public class SeekbarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener 
{
	/**
	 * seekbar this is the seekbar which is drawn on the screen
	 */
	private SeekBar seekBar;
	/**
	 * messageView this has the dialog message which the use sets using dialogMessage attribute
	 */
	private TextView messageView;
	/**
	 * dialogMessage The message which you want to display on the layout this will come from the layout attribute
	 */
	private String dialogMessage;
	/**
	 * suffix The suffix you want to place after the value of the seekbar for eg. seekbar value is 45 and suffix is % then 45% will be shown
	 */
	private String suffix;
	/**
	 * progress The main values which stores the current progress of the seekbar
	 */
	private int progress = 0;
	/**
	 * valueView TextView which displayes the current value of seekbar
	 */
	private TextView valueView;
	/**
	 * context This is the context for the preference used to create seekbar
	 */
	private Context context;

	/**
	 * Optional android:defaultValue to set the intital seekbar value
	 */
	private int defaultValue;
	/**
	 * Optional android:max to set the maximum seekbar value
	 */
	private int max;

	/**
	 * Attributes are read from the android namespace; missing defaultValue gives 0 and missing max
	 * gives 100.
	 */
	public SeekbarPreference(final Context context, final AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		if (attrs != null) 
		{
			// Read parameters from attributes
			dialogMessage = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android",
					"dialogMessage");
			suffix = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android", "text");
			defaultValue = attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res/android",
					"defaultValue", 0);
			max = attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res/android", "max", 100);
		}
	}

	/**
	 * Set the dialog Message.
	 * 
	 * @param s
	 */
	public final void setMessage(final String s) 
	{
		super.setDialogMessage(s);
		this.dialogMessage = s;
	}

	@Override
	protected View onCreateDialogView() 
	{
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		messageView = new TextView(context);
		if (dialogMessage != null)
		{
			messageView.setText(dialogMessage);
		}
		layout.addView(messageView);

		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);

		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// When persistence is off, the progress already in memory is shown unchanged.
		if (shouldPersist())
		{
			progress = getPersistedInt(defaultValue);
		}

		seekBar.setMax(max);
		seekBar.setProgress(progress);
		return layout;
	}

	@Override
	protected void onBindDialogView(final View v) 
	{
		super.onBindDialogView(v);
		// The dialog view is built once but may be bound again, so max and progress are reapplied
		// to show the current value.
		seekBar.setMax(max);
		seekBar.setProgress(progress);
	}

	@Override
	protected void onSetInitialValue(final boolean restore,
			final Object defaultValue) 
	{
		super.onSetInitialValue(restore, defaultValue);
		if (restore)
		{
			// The class's own defaultValue is the fallback, not the argument, which is null on
			// restore.
			progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		}
		else
		{
			// Without restore, the declared default must be an Integer or this cast throws.
			final Integer temp = (Integer) defaultValue;
			progress = temp;
		}

	}

	public void onProgressChanged(final SeekBar seek, final int value,
			final boolean fromTouch) 
	{
		String t = String.valueOf(value);
		valueView.setText(suffix == null ? t : t.concat(suffix));

		// A listener that answers false vetoes the change, so it is not kept.
		// only store values set by the user
		if (callChangeListener(new Integer(value)) && fromTouch) 
		{
			progress = value;
		}
	}

	public void onStartTrackingTouch(final SeekBar seek) 
	{
	}

	public void onStopTrackingTouch(final SeekBar seek) 
	{
	}

	/**
	 * Reset the max value for the seekbar
	 */
	public final void resetMax() 
	{
		// Only the field changes; an open seek bar keeps its max until the dialog view is bound
		// again.
		this.max = 150;
	}

	@Override
	public CharSequence getSummary() 
	{
		CharSequence temp = super.getSummary();
		if (temp == null)
		{
			temp = "";
		}
		// The summary is used as a format string filled with the stored value, e.g. "%d%%" with 40
		// shows "40%".
		return String.format(temp.toString(), getPersistedInt(defaultValue));
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult)
	{
		// On cancel the stored value is untouched, but listeners are still notified.
		if (positiveResult)
		{
			super.onDialogClosed(positiveResult);
			if (shouldPersist())
			{
			    persistInt(progress);
			}
		}
		notifyChanged();
	}	
}
