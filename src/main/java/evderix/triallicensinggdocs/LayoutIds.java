package evderix.triallicensinggdocs;

import evderix.finevolumev2.R;

public final class LayoutIds {
	/**
	 * The layout that main shows.
	 */
	public static final int mainLayout = R.layout.main;
}
