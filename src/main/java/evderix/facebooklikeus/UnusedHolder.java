/*
 * Declares an empty final class with no fields or methods.
 */
package evderix.facebooklikeus;

public final class UnusedHolder {
}
