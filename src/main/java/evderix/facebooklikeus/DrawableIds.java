/*
 * Exposes three drawable resource ids as static constants, assigned once when the class
 * initializes.
 */
package evderix.facebooklikeus;

public final class DrawableIds {
	public static final int defaultIcon, facebookIcon, twitterIcon;
	
	static {
		facebookIcon = R.drawable.ic_directfble;
		defaultIcon = R.drawable.ic_menu_fb;
		twitterIcon = R.drawable.two_birds_oneweb_hi;
	}
}
