/*
 * Single-method callback; the dial view implements it to jitter and redraw itself.
 */
package evderix.finevolumev2.dial;

public interface Tickable {

	void tick();
}
