package com.fenmelio.android.verticalslidevar;

/**
 * A callback that notifies clients when the progress level has been
 * changed, whether by the user or programmatically.
 *
 */
public interface OnProgressChangeListener {

	/**
     * Notification that the progress level has changed. Clients can use the
     * fromUser parameter to distinguish user-initiated changes from those
     * that occurred programmatically.
     *
     * @param seekBar The SeekBar whose progress has changed
     * @param progress The current progress level.
     * @param fromUser True if the progress change was initiated by the user.
     */
	void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

}
