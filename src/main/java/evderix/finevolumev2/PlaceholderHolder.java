/*
 * Declares an empty final class with no fields or methods.
 */
package evderix.finevolumev2;

public final class PlaceholderHolder {
}
