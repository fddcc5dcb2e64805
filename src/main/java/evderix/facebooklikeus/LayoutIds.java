/*
 * Holds the dialog layout resource id as a static constant.
 */
package evderix.facebooklikeus;

public final class LayoutIds {
	public static final int dialogLayout;
	
	static {
		dialogLayout = R.layout.message_dialog_edit;
	}
}
