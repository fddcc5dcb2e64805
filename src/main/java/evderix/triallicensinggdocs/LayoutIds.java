package evderix.triallicensinggdocs;

public final class LayoutIds {
	/**
	 * A raw resource id used by main as its layout. It must be updated whenever the generated
	 * resource ids change.
	 */
	public static final int mainLayout = 2130903045;
}
