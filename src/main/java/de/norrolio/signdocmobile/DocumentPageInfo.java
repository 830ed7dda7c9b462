/*
 * Plain holder for one page's number, height, width and reference.
 */
package de.norrolio.signdocmobile;

public class DocumentPageInfo 
{
	public Integer	mPageNumber;
	public int		mHeight;
	public int		mWidth;
	public String	mHRef;
	
}
