/*
 * Builds the launcher shortcut for a tapped profile row and hands it back as the activity's
 * result. The shortcut points back at LauncherShortcut with the profile index in its extras, which
 * is the key that activity's launch branch reads. The label is the matching profile name and the
 * icon is the app's drawable.
 */
package evderix.finevolumev2.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import evderix.finevolumev2.GlobalState;
import evderix.finevolumev2.R;

final class ProfileItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	private final LauncherShortcut activity;

	ProfileItemClickListener(LauncherShortcut shortcut) {
		activity = shortcut;
	}

	@Override
	public final void onItemClick(android.widget.AdapterView adapter, View view,
			int pos, long id) {
		
		// The row id serves as the profile index; with the ArrayAdapter set up in LauncherShortcut
		// it equals the row position. Anything outside 0 to 3 falls back to 0, so an id of 5
		// becomes profile 0.
		int position = Math.round(id);
		int profile = 0;
		
		if (position > 3 || position < 0) {
			position = 0;
		}
		
		profile = position;
		
		GlobalState gs = (GlobalState)activity.getApplicationContext();

		if (profile > 3 || profile < 0) {
			profile = 0;
		}
		
        Intent shortcutIntent = new Intent(activity.getApplicationContext(),
        	LauncherShortcut.class);
        shortcutIntent.putExtra("evderix.finevolumecontrol.setprofile", profile);
        shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        // NEW_TASK lets the launcher start the shortcut from outside this app's task.
        shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        // Then, set up the container intent (the response to the caller)
        Intent intent = new Intent();
        intent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent );
        intent.putExtra( Intent.EXTRA_SHORTCUT_NAME, gs.profileNames[profile] );
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
        		activity, R.drawable.icon );
        intent.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource );

        // Now, return the result to the launcher
        activity.setResult(Activity.RESULT_OK, intent);
        
        // Finishing returns the result set above to the launcher that asked for the shortcut.
        activity.finish(); 

	}
}
