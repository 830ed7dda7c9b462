package de.norrolio.signdocmobile;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Repaints a sketch pad on its surface until it is told to stop.
 */
class Renderer extends Thread 
{
	private SurfaceHolder holder;
	private SurfaceView pad;
	private boolean running = false;

	public  Renderer(SurfaceHolder surfaceHolder, SurfaceView view) 
	{
		holder = surfaceHolder;
		pad = view;
	}

	public void setRunning(boolean run) 
	{ 
		running = run;
	}

	public SurfaceHolder getSurfaceHolder() 
	{
		return holder;
	}

	@Override
	public void run() 
	{
		Canvas canvas = null;
		while (running) 
		{
			try 
			{
				// lockCanvas can return null while the surface is not ready; only a locked
				// canvas is drawn and posted back.
				canvas = holder.lockCanvas(null);
				synchronized (holder) 
				{
					if (canvas != null)
						pad.draw(canvas);
				}
			} 
			finally 
			{
				if (canvas != null) 
					holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
