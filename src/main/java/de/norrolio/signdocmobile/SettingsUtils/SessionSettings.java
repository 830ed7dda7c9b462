/*
 * Holds in-memory state for the current session: a profile that overrides the stored active one, a
 * help URL and a flag for opening URLs internally. One lazily created instance serves the whole
 * process. Nothing here is persisted, and clearDocSession resets all three fields to their initial
 * values.
 */
package de.norrolio.signdocmobile.SettingsUtils;

public class SessionSettings {
	private static SessionSettings instance = null;

	/**
	 * When null, SDMConfigProfileHelper.getActiveProfile falls back to the stored profile.
	 */
	private de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile mProfile = null;
	private String mHelpUrl = null;

	private boolean mOpenUrlInternalActive = false;

	// protected ctor to enforce singleton pattern
	protected SessionSettings() {
	}

	/**
	 *
	 * @return singleton instance
	 */
	public static SessionSettings getInstance() {
		if (instance == null)
			instance = new SessionSettings();

		return instance;
	}

	public void setHelpUrl(String aHelpUrl) {
		mHelpUrl = aHelpUrl;
	}

	public String getHelpUrl() {
		return mHelpUrl;
	}

	public void setConfigProfile(SDMConfigProfile profile) {
		mProfile = profile;
	}

	public void clearDocSession() {
		mProfile = null;
		mOpenUrlInternalActive = false;
		mHelpUrl = null;
	}

	public SDMConfigProfile getConfigProfile() {
		return mProfile;
	}

	public boolean isOpenUrlInternalActive() {
		return mOpenUrlInternalActive;
	}

	public void setOpenUrlInternalActive(boolean b) {
		mOpenUrlInternalActive = b;
	}
}
