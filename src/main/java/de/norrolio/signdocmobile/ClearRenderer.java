/*
 * GL renderer that clears the surface to light grey on every frame and then draws a
 * SignatureCaptureDrawLine. ClearGLSurfaceView queues addPoint onto the GL thread for each touch.
 * addPoint records raw integer x/y pairs in mPoints and passes each point to the line, shifted so
 * the view centre is the origin. The centring relies on onSurfaceChanged having already stored the
 * view size.
 */
package de.norrolio.signdocmobile;

import android.opengl.GLSurfaceView;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ClearRenderer 
	implements GLSurfaceView.Renderer 
{
	private static String TAG = "ClearRenderer";

	public ClearRenderer() 
	{
		mViewWidth = 0;
		mViewHeight = 0;
		
		line = new SignatureCaptureDrawLine();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		gl.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
		gl.glEnable(33902);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(3155);
	}

	protected static IntBuffer makeIntBuffer(int[] arr) 
	{
		ByteBuffer vbb = ByteBuffer.allocateDirect(arr.length*4);
		vbb.order(ByteOrder.nativeOrder());
		IntBuffer texBuffer = vbb.asIntBuffer();
		texBuffer.put(arr);
		texBuffer.position(0);
		
		return texBuffer;
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		// Prevent a divide by zero, by making height equal one
		if (height == 0) height = 1;

		mViewWidth = width;
		mViewHeight = height;
		
		gl.glViewport(0, 0, mViewWidth, mViewHeight);
	}

	public void onDrawFrame(GL10 gl) 
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		line.draw(gl);
	}

	public void addPoint(float x, float y, float pressure) 
	{
		// mPoints holds at most 512 x/y pairs. Once index reaches 1024, further points are no
		// longer recorded, but they are still passed to the line.
		if (index < mPoints.length-1)
		{
			mPoints[index] = (int)x;
			mPoints[index + 1] = (int)y;
			index += 2;
		}
		
		SDMLog.i(TAG, "x:" + x +
						 " y:" + y);
		
		// Example: for a width of 1080 the centre is 540, so a touch at x=840 gives 300, which
		// becomes 0.5 after the division by 600.
		float xDiff = x - (mViewWidth / 2);
		float yDiff = y - (mViewHeight / 2);
		line.addPoint(xDiff / 600, yDiff / 600, pressure);
	}

	private SignatureCaptureDrawLine line;
	private int mViewWidth;
	private int mViewHeight;

	public int[] mPoints = new int[1024];
	public int index = 0;
}
