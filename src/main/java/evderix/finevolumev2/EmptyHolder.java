/*
 * Final class with no fields, methods or constructors; it holds no state.
 */
package evderix.finevolumev2;

public final class EmptyHolder
{
}
