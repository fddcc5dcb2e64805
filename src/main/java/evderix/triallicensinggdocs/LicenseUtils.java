/*
 * Declares an empty final class with no members.
 */
package evderix.triallicensinggdocs;

public final class LicenseUtils { }
