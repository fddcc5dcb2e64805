/*
 * Holds the dialog message view id as a static constant.
 */
package evderix.facebooklikeus;

public final class ViewIds {
	public static final int dialogMessageView;
	
	static {
		dialogMessageView = R.id.dialog_message_view;
	}
}
