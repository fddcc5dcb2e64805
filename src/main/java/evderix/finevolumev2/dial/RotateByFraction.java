/*
 * Runnable posted by onScroll that passes a raw degree difference to the dial model's rotateBy.
 */
package evderix.finevolumev2.dial;

final class RotateByFraction implements Runnable {
	private final float delta;
	final DialViewOriginal dial;

	RotateByFraction(DialViewOriginal dial, float delta) {
		this.dial = dial;
		this.delta = delta;
	}
	
	@Override
	public final void run() {
		dial.model.rotateBy(delta);
	}
}
