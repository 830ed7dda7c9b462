/*
 * Holds one document field's page, position, size, signed flag, id and friendly name.
 * getDisplayName returns the friendly name, or the id when the friendly name is empty.
 */
package de.norrolio.signdocmobile;

public class DocumentFieldInfo {
	public int mPageNum = 0;
	public int mX1 = 0;
	public int mY1 = 0;
	public int mHeight = 0;
	public int mWidth = 0;
	public boolean mSigned = false;
	public String mId = new String();
	public String mFriendlyName = new String();
	
	public String getDisplayName() {
		return mFriendlyName.length() != 0 ? mFriendlyName : mId;
	}
}
