/*
 * Runnable that redraws a dial view; DialViewOriginal.requestRedraw posts it to the view's
 * handler.
 */
package evderix.finevolumev2.dial;

final class InvalidateTask implements Runnable {
	final DialViewOriginal dial;

	InvalidateTask(DialViewOriginal dial) {
		this.dial = dial;
	}

	@Override
	public final void run() {
		dial.invalidate();
	}
}
