/*
 * Runnable posted by onScroll that passes its signed count of whole steps to the model's
 * rotateSteps.
 */
package evderix.finevolumev2.dial;

final class RotateTask implements Runnable {
	private final int degrees;
	final DialViewOriginal dial;

	RotateTask(DialViewOriginal dial, int degrees) {
		this.dial = dial;
		this.degrees = degrees;
	}
	
	@Override
	public final void run() {
		dial.model.rotateSteps(degrees);
	}
}
