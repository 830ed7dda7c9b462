/*
 * View that paints its held bitmap at its top-left corner on every draw. setBitmap only replaces
 * the reference and does not request a redraw.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class DocumentBitMapView extends View 
{
	Bitmap mBitmap =null;
	
	public DocumentBitMapView(Context context, Bitmap bitmap) 
	{
		super(context);
		mBitmap = bitmap;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}
	
	public void setBitmap(Bitmap bitmap) { mBitmap =bitmap; }
}
