/*
 * Receives the outcome of LicenseChecker.check: valid, invalid, or an error with its message.
 */
package evderix.triallicensinggdocs;

public interface LicenseListener {
	public void onLicenseValid();
	public void onLicenseError(String message);
	public void onLicenseInvalid();
}
