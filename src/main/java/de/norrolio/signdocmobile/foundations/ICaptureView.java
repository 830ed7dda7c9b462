package de.norrolio.signdocmobile.foundations;

/**
 * Interface for internal canvas
 * 
 * All methods have to be redirected to the canvas
 * of to the signature
 */
interface ICaptureView {
	public void stroke_start(float x, float y, float p); 
	public void stroke_move(float x, float y, float p); 
	public void stroke_end(float x, float y);
}
