/*
 * Runnable holding the FadingButton that posts it one second after a long click.
 */
package evderix.finevolumev2;

final class LongPressRunnable implements Runnable

{
	final FadingButton button;
	LongPressRunnable(FadingButton fading)
	{
		this.button=fading;
	}
	

	public final void run() {
		
	}

	

	
		
	

}
