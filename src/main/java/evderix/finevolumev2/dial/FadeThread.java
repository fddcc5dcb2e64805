/*
 * Steps the dial view's speed counter about every 7 ms or more, down while dragging and up
 * otherwise, and requests a redraw after each step. It loops only while the view's fadeThread
 * field still points at this thread. The counter is clamped at 30, and reaching 0 or less calls
 * startDialer.
 */
package evderix.finevolumev2.dial;

final class FadeThread extends Thread
{
	public boolean running = true;
	public boolean paused = false;
	final DialViewOriginal dialView;

	FadeThread(final DialViewOriginal dialView)
	{
		super();
		this.dialView = dialView;
	}

	@Override
	public final void run()
	{
		while (dialView.fadeThread == this)
		{
			synchronized (this)
			{
				if (dialView.fadeRunning)
				{
					try
					{
						// Blocks until notified on this thread's monitor; an interrupt here ends
						// the loop.
						wait();
					} catch (InterruptedException ie)
					{
						break;
					}
				}
			}
			try
			{
				sleep(7L);
			} catch (InterruptedException ie)
			{
			}
			synchronized (this)
			{
				if (dialView.dragging)
				{
					dialView.speed--;
                } else
				{
					dialView.speed++;
				}
				DialViewOriginal.requestRedraw(dialView);
				// the fade is complete once the step count reaches 30
				if (dialView.speed >= 30)
				{
					dialView.stopFadeThread();
					dialView.speed = 30;
				}
				if (dialView.speed <= 0)
					dialView.startDialer();

			}
		}
	}
}
