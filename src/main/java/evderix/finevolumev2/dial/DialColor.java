/*
 * Enumerates five dial colours plus a NOVALUE constant.
 */
package evderix.finevolumev2.dial;

public enum DialColor
{
	BLUE, RED, GREEN, YELLOW, PINK, NOVALUE
}
