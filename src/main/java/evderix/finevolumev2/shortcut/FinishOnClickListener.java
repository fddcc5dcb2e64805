/*
 * Closes the shortcut picker when its outer layout is tapped, by calling finish on the activity it
 * was given.
 */
package evderix.finevolumev2.shortcut;

/**
 * 
 * finishes the activity.
 * 
 */
final class FinishOnClickListener implements android.view.View.OnClickListener {

	private final LauncherShortcut activity;

	FinishOnClickListener(LauncherShortcut shortcut) {
		activity = shortcut;
	}

	@Override
	public final void onClick(android.view.View view) {
		activity.finish();
	}
}
