/*
 * Holds the preference XML resource id as a static constant.
 */
package evderix.facebooklikeus;

public final class XmlIds {
	public static final int xmlResource;
	
	static {
		xmlResource = R.xml.preference_facebook;
	}
}
