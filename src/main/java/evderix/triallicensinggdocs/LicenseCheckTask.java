/*
 * Runnable wrapper that lets checkAsync run the blocking check with the given listener on a
 * separate thread.
 */
package evderix.triallicensinggdocs;

public final class LicenseCheckTask implements Runnable {

	final LicenseChecker checker;
	private LicenseListener listener;

	public LicenseCheckTask(LicenseChecker c, LicenseListener l) {
		checker = c;
		listener = l;
	}

	@Override
	public final void run() {
		checker.check(listener);
	}
}
