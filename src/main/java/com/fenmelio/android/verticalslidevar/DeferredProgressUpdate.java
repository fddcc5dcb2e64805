package com.fenmelio.android.verticalslidevar;

/**
 * Runnable that applies a deferred progress update to a
 * {@link VerticalProgressBar}.
 */
final class DeferredProgressUpdate implements Runnable {

	private int progress;

	private int max;

	private boolean animate;

	final VerticalProgressBar progressBar;

	DeferredProgressUpdate(VerticalProgressBar progressBar, int progress,
			int max, boolean animate) {
		this.progressBar = progressBar;
		this.progress = progress;
		this.max = max;
		this.animate = animate;
	}

	/**
	 * After applying its values, the runnable stores itself in the bar's cachedUpdate field.
	 * update() lets the same instance carry new values for a later run.
	 */
	public final void run() {
		this.progressBar.update(this.progress, this.max, this.animate);
		this.progressBar.cachedUpdate = this;
	}

	/**
	 * Update the progress to be set later.
	 */
	public final void update(int progress, int max, boolean animate) {
		this.progress = progress;
		this.max = max;
		this.animate = animate;
	}
};
