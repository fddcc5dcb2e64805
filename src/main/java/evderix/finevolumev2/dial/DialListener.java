/*
 * Receiver interface for refreshes, dial state changes with an index and animation flag, and
 * locking.
 */
package evderix.finevolumev2.dial;

public interface DialListener {

	void refresh();

	void onStateChanged(DialModel model, int index, boolean animating);

	void setLocked(boolean indicatorsEnabled);

}
