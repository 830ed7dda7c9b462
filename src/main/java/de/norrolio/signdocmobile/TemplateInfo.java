/*
 * Plain holder for a template's ID, name and description; each field starts as an empty string, so
 * a getter returns null only after a setter was given null.
 */
package de.norrolio.signdocmobile;

public class TemplateInfo {

	private String mName = new String();
	private String mID   = new String();
	private String mDescription = new String();
	
	public String getName() {
		return mName;
	}
	public void setName(String aName) {
		mName = aName;
	}
	public String getID() {
		return mID;
	}
	public void setID(String aID) {
		mID = aID;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}
}
