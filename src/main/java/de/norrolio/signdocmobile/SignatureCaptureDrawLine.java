/*
 * Turns a stream of pen points into a ribbon of vertices for an OpenGL ES triangle strip and draws
 * it. addPoint records each point with y negated in mPenPoints. For each new point after the
 * first, it appends two vertices that straddle the midpoint of the latest segment, offset across
 * it by 0.04 times the pressure. The vertices collect in a fixed float array, and its filled
 * prefix is copied into a direct native-order buffer that draw passes to GL as one strip.
 */
package de.norrolio.signdocmobile;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SignatureCaptureDrawLine {

	private static String TAG = "SignatureCaptureDrawLine"; 

	/** vertex buffer */
	private float vertices[] = new float[3000];
	/**
	 * Number of floats written to vertices; it only grows in steps of 3, and draw renders mIndex /
	 * 3 vertices.
	 */
	private int mIndex = 0;	
	/**
	 * Direct buffer of 3000 floats that GL reads from; it is rewritten from position 0 after each
	 * append.
	 */
	private FloatBuffer vertexBuffer;
	public ArrayList<GlPoint> mPenPoints = new ArrayList<GlPoint>();
	
	public SignatureCaptureDrawLine()
	{
		// GL reads vertex data from a direct buffer, sized here at four bytes per float.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native
											// byte order
		vertexBuffer = vbb.asFloatBuffer(); // create a floating point buffer
											// from the ByteBuffer
	}
	
	public void addPoint(float x, float y, float pressure)
	{
		// The point is stored with y negated, and the vertices written below use the same flipped
		// y.
		mPenPoints.add(new GlPoint(x, -y, pressure));
		boolean test_width = true;
		if (mIndex + 3 <= vertices.length && !test_width) {
			vertices[mIndex] = x;
			vertices[mIndex + 1] = -y;
			vertices[mIndex + 2] = 0;
			mIndex += 3;
			vertexBuffer.put(vertices, 0, mIndex);
			vertexBuffer.position(0);
		}
		
		if(test_width)
		{
			if(mPenPoints.size() > 1)
			{
				// Takes the previous point and the newest one, so each call after the first works
				// on exactly one segment.
				int index = mPenPoints.size()-1;
				
				GlPoint p0 = mPenPoints.get(index-1);
				GlPoint p1 = mPenPoints.get(index);
				
				SDMLog.i(TAG, "p0 A x:"+p0.x + " y:"+p0.y);
				SDMLog.i(TAG, "p1 A x:"+p1.x + " y:"+p1.y);
				
				GlPoint midpoint = midpoint(p0, p1);
				
				SDMLog.i(TAG, "midpoint x:"+midpoint.x + " y:"+midpoint.y);
				
				// Shifting both ends so the midpoint sits at the origin makes p0 and p1 opposite
				// vectors along the segment.
				p0 = tranlate(p0, -midpoint.x, -midpoint.y);
				p1 = tranlate(p1, -midpoint.x, -midpoint.y);
				
				// If both points coincide, both become (0,0) here and the segment is skipped, so
				// normalize is not given a zero length in that case.
				if(p0.x != 0 || p0.y != 0 || p1.y != 0 || p1.y != 0)
				{
						
					SDMLog.i(TAG, "p0 B x:"+p0.x + " y:"+p0.y);
					SDMLog.i(TAG, "p1 B x:"+p1.x + " y:"+p1.y);
					
					// Unit vectors along the segment are scaled to 0.04 × pressure and turned a
					// quarter so they point across it. Example: p0 (0,0), p1 (2,0), pressure 1
					// give midpoint (1,0), unit (-1,0) and (1,0), scaled (-0.04,0) and (0.04,0),
					// turned (0,0.04) and (0,-0.04), and final vertices (1,0.04) and (1,-0.04).
					p0 = normalize(p0);
					p1 = normalize(p1);
				
					float width = 0.04f * pressure;
					p0 = scale(p0, width);
					p1 = scale(p1, width);
				
					p0 = rotateOrigin90CountClockwise(p0);
					p1 = rotateOrigin90CountClockwise(p1);
				
					SDMLog.i(TAG, "p0 C x:"+p0.x + " y:"+p0.y);
					SDMLog.i(TAG, "p1 C x:"+p1.x + " y:"+p1.y);
				
					p0 = tranlate(p0, midpoint.x, midpoint.y );
					p1 = tranlate(p1, midpoint.x, midpoint.y );
				
					SDMLog.i(TAG, "p0 D x:"+p0.x + " y:"+p0.y);
					SDMLog.i(TAG, "p1 D x:"+p1.x + " y:"+p1.y);
					
					// Both vertices are written or neither. The array holds 1000 vertices, so
					// after 500 pairs, later points still go into mPenPoints but add nothing to
					// the strip.
					if (mIndex + 6 <= vertices.length) {
						vertices[mIndex] = (float)p0.x;
						vertices[mIndex + 1] = (float)p0.y;
						vertices[mIndex + 2] = 0;
						mIndex += 3;
						
						vertices[mIndex] = (float)p1.x;
						vertices[mIndex + 1] = (float)p1.y;
						vertices[mIndex + 2] = 0;
						mIndex += 3;
						
						// Copies the whole filled prefix from buffer position 0, then rewinds so
						// GL reads from the first vertex.
						vertexBuffer.put(vertices, 0, mIndex);
						vertexBuffer.position(0);
					}
				}
			}
		}
		
	}
	
	
	

	// THE DRAWING PART//

	public void draw(GL10 gl) {

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // enable vertex-array
														// mode

		gl.glColor4f(0.1f, 0.1f, 0.1f, 0.5f); // set color to half-transparent dark grey
		// Three tightly packed floats per vertex (stride 0) match the layout addPoint writes; in
		// the strip, each new pair of vertices adds two triangles joined to the previous pair.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); // point to our
																// vertex buffer
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mIndex / 3);

		// tell the device NOT to use vertex-array mode, since we're done
		// setting up our vertices.
		// unless this is done, errors may happen.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	/**
	 * Maps (x, y) to (y, -x), e.g. (1, 0) to (0, -1); addPoint uses it to turn a vector along the
	 * segment into one across it.
	 */
	private static GlPoint rotateOrigin90CountClockwise(GlPoint p)
	{		
		GlPoint result = new GlPoint();
		result.x = p.y;
		result.y = -p.x;
		return result;
	}
	
	/**
	 * Returns a new point shifted by (x, y) and leaves the input unchanged.
	 */
	private static GlPoint tranlate(GlPoint p, double x, double y)
	{
		GlPoint result = new GlPoint(p.x, p.y, 0);
		result.x += x;
		result.y += y;
		return result;
	}
	
	private static float distanceFromOrigin(GlPoint v)
	{
		return (float)Math.sqrt(v.x*v.x + v.y*v.y);
	}
	
	/**
	 * Divides both components by the Euclidean length, giving length 1; a zero vector gives NaN
	 * components.
	 */
	private static GlPoint normalize(GlPoint v)
	{
		float length = distanceFromOrigin(v);
		GlPoint result = new GlPoint();
		result.x = v.x/length;
		result.y = v.y/length;
		return result;
	}
	
	private static GlPoint scale(GlPoint p, double scale)
	{
		GlPoint result = new GlPoint();
		result.x = p.x * scale;
		result.y = p.y * scale;
		
		return result;
	}
	
	private static GlPoint midpoint(GlPoint p1, GlPoint p2)
	{
		GlPoint pm = new GlPoint();
		pm.x = (p1.x + p2.x)/2;
		pm.y = (p1.y + p2.y)/2;
		return pm;
	}
}
