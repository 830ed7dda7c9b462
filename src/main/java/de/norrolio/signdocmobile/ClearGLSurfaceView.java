package de.norrolio.signdocmobile;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class ClearGLSurfaceView extends GLSurfaceView 
{
	public ClearGLSurfaceView(Context context) 
	{
		super(context);
		setRenderer(mRenderer);
	}

	public boolean onTouchEvent(final MotionEvent event) 
	{
		// the event is recycled once this returns, so its values are taken now
		final float x = event.getX(), y = event.getY(), pressure = event.getPressure();
		queueEvent(new Runnable()
		{
			public void run() 
			{
				mRenderer.addPoint(x, y, pressure);
			}
		});

		return true;
	}

	ClearRenderer mRenderer = new ClearRenderer();
}
