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
		queueEvent(new Runnable()
		{
			public void run() 
			{
				mRenderer.addPoint(event.getX(), event.getY(), event.getPressure());
			}
		});

		return true;
	}

	ClearRenderer mRenderer = new ClearRenderer();
}
