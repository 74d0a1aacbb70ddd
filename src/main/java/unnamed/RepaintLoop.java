/*
 * On its own thread, roughly every 100 ms it ticks the canvas under its lock, repaints when tick
 * returns true, then waits until notified.
 */
package unnamed;

public final class RepaintLoop implements Runnable
{
	private final ScreenCanvas canvas;
	
	private boolean stopped = false;
	
	public RepaintLoop(ScreenCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	public final void run()
	{
		try
		{
			long prev = System.currentTimeMillis();
			while (true)
			{
				long delta = 100 - (System.currentTimeMillis() - prev);
				prev = System.currentTimeMillis();
				if (delta > 0)
					Thread.sleep(delta);
				
				if (stopped)
					return;
				
				synchronized (canvas)
				{
					if (canvas.tick())
						canvas.repaint();
					canvas.wait();
				}
			}
		}
		catch (Throwable ex) {}
	}
	
	public final void setPaused(boolean value) {
		synchronized (canvas)
		{
			stopped = value;
			// Wakes the waiting loop; when the value is true, run then returns.
			canvas.notifyAll();
		}
	}
}
