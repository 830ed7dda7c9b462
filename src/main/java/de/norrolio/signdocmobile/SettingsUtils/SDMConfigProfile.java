/*
 * Holds one set of app settings (service and portal addresses, title, pen width, toolbar, signing
 * options and purchase data) and converts it between three forms: a JSON string written by getJson
 * and read back by readJson, a config bean parsed from a config link through
 * SDMConfigProfileHelper, and the built-in defaults. Both readers start from defaultProfile and
 * overwrite only the values the source supplies, so missing keys keep their default values.
 * readConfigLink then runs validateState, which throws IllegalArgumentException unless the web and
 * portal addresses are non-empty, the title is non-null and the pen size is non-negative. All
 * accessors except the two for the purchased item are synchronized, so reads and writes through
 * them take the instance lock.
 */
package de.norrolio.signdocmobile.SettingsUtils;

import de.norrolio.sdm_config.SDMConfigBean;
import de.norrolio.signdocmobile.store.ItemPurchased;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.util.Date;

import org.json.JSONObject;

/**
 * The constructor is private, so instances come only from the static factories. Outside this
 * package, readConfigLink is the only one that can be reached, because readJson and defaultProfile
 * are package-private.
 */
public class SDMConfigProfile {
    /**
     * Used as the log tag when readConfigLink prints the values of the config bean.
     */
    private static final String TAG = "SDMConfigProfile";

    /** json keys of the profile */
    private static final String JSON_SDWEBURL = "SDWebUrl";
    /**
     * Each key is written by getJson and read by readJson. Renaming one means profiles stored
     * under the old name no longer restore that value.
     */
    private static final String JSON_SDWEBDMS = "SDWebDms";
    private static final String JSON_PORTALURL = "PortalUrl";
    private static final String JSON_UPDATEURL = "UpdateUrl";
    private static final String JSON_APPTITLE = "AppTitle";
    private static final String JSON_PENSIZE = "PenSize";
    private static final String JSON_ENABLELOGGING = "EnableLogging";
    private static final String JSON_USENATIVETOOLBAR = "UseNativeToolbar";
    /**
     * The key text must stay exactly as written, because it is the name under which stored
     * profiles hold the alignment.
     */
    private static final String JSON_CAPTUREDLGALGN = "CaptureDialogAligment";
    private static final String JSON_STARTPAGE = "StartPage";
    private static final String JSON_USEFILENAMEASDOCID = "UseFilenameAsDocID";
    private static final String JSON_IGNORESSLVALID = "IgnoreSSLvalidity";
    private static final String JSON_CONFIGLINKURL = "ConfigLinkUrl";
    private static final String JSON_LABEL = "Label";
    private static final String JSON_HELPURL = "HelpUrl";
    private static final String JSON_LINKID = "LinkId";
    private static final String JSON_SIGNERNAME = "SignerName";
    private static final String JSON_ENABLE_SIGNERNAME = "EnableSignerName";
    private static final String JSON_SHOWSIGNDATE = "ShowSignDate";
    private static final String JSON_ENABLE_SHOWSIGNDATE = "EnableShowSignDate";
    private static final String JSON_ENABLE_STARTACTIVITY = "EnableStartActivity";
    private static final String JSON_PURCHASE_ID = "PurchaseId";
    /**
     * The purchased item is nested as its own JSON text. getJson stores the result of
     * ItemPurchased.getJson, and readJson reads the value back with getString and hands it to
     * ItemPurchased.readJson.
     */
    private static final String JSON_PURCHASE_ITEM = "PurchaseItem";

    /** names of vertical profile alignment */
    public static final int VALIGNMENT_CENTER = 1;
    /**
     * defaultProfile sets the capture dialog alignment to 0, which is none of these three values.
     * A config bean's dialog position is copied without checking it against them.
     */
    public static final int VALIGNMENT_TOP = 2;
    public static final int VALIGNMENT_BOTTOM = 3;

    /** Address of the SDWeb service */
    private String mSDWebUrl;
    /** Repository to be used on SDWeb */
    private String mSDWebDms;
    /** Address of the portal to be loaded */
    private String mPortalUrl;
    /** Address url of the update packets*/
    private String mUpdateUrl;
    /** Display name of the application */
    private String mAppTitle;
    /** Stroke width of the pen */
    private Integer mPenSize;
    /** Enables/Disables app output to the system log service */
    private Boolean mEnableLogging;
    /** Use the native toolbar */
    private Boolean mUseNativeToolbar;
    /** Aligment for capture dialog */
    private Integer mCaptureDialogAligment;
    /** Set UseFilenameAsDocID */
    private Boolean mUseFilenameAsDocID;
    /** Signer Name */
    private String mSignerName;
    /** Start page on app start: portal, main or file */
    private String mStartPage;
    /** Ignore ssl warnings */
    private Boolean mIgnoreSSLvalidity;
    /** Url of a config to use */
    private String mConfigLinkUrl;
    /** Label of this configuration */
    private String mLabel;
    /** Url of the help page */
    private String mHelpUrl;
    /** identifier of the selected configuration; 237 is not considered as configLink */
    private Integer mLinkID;
    /** enable signer name as edit field */
    private Boolean mEnableSignerName;
    /** show the sign date */
    private Boolean mShowSignDate;
    /** enable the show sign date */
    private Boolean mEnableShowSignDate;
    /** enable start activity */
    private Boolean mEnableStartActivity;
    /** PurchaseId PRO (InApp-purchase) */
    private String mPurchaseId;
    /** stores the verified purchase and its additional data */
    private ItemPurchased mPurchasedItem = null;

    /**
     * Chosen from the start page string by getStartActivity.
     */
    public enum e_StartActivity {
        e_start_portal,
        e_start_main,
        e_start_file
    };

    /**
     * Empty strings count as missing for the two addresses, but the title is only checked for
     * null. A bean without a title therefore passes with the default "", while a bean without a
     * portal URL keeps the default "" and fails here.
     */
    private void validateCritical() {
        if (isNullOrEmpty(mSDWebUrl)) {
            throw new IllegalArgumentException("mSDWebUrl must be set");
        }

        if (isNullOrEmpty(mPortalUrl)) {
            throw new IllegalArgumentException("mPortalUrl must be set");
        }

        if (null == mAppTitle) {
            throw new IllegalArgumentException("mAppTitle must not be null");
        }

    }
    /**
     * Adds the pen size rule to the critical checks. The default 10 passes and 0 is allowed, but a
     * config bean pen size of -1 throws.
     */
    private void validateState() {
        validateCritical();

        if (null == mPenSize || 0 > mPenSize) {
            throw new IllegalArgumentException("mPenSize Number must be greater than or equal to 0.");
        }

    }

    /**
     * Treats null and "" alike, so callers need no separate null check before testing for an empty
     * string.
     */
    private static boolean isNullOrEmpty(final String aText) {
        return aText == null ? true : aText.isEmpty();
    }

    /**
     * Lists the addresses, display options, label and link id for logging. The signer, sign date,
     * start activity and purchase fields are not included.
     */
    @Override
    public String toString() {
        String result = "SDMConfigProfile {"
                + " SDWebUrl:" + mSDWebUrl
                + " SDWebDms:" + mSDWebDms
                + " PortalUrl:" + mPortalUrl
                + " UpdateUrl:" + mUpdateUrl
                + " AppTitle:" + mAppTitle
                + " PenSize:" + mPenSize
                + " EnableLogging:" + mEnableLogging
                + " UseNativeToolbar:" + mUseNativeToolbar
                + " CaptureDialogAligment:" + mCaptureDialogAligment
                + " StartPage:" + mStartPage
                + " UseFilenameAsDocID:" + mUseFilenameAsDocID
                + " IgnoreSSLvalidity:" + mIgnoreSSLvalidity
                + " ConfigLinkUrl:" + mConfigLinkUrl
                + " Label:" + mLabel
                + " HelpUrl:" + mHelpUrl
                + " LinkID:" + mLinkID
                +"}";

        return result;
    }

    /**
     * Leaves every field null. defaultProfile fills in the values that the validation and
     * getStartActivity read.
     */
    private SDMConfigProfile() {
    }

    /** provide a json representation of the profile */
    public synchronized String getJson() throws Exception {
        // Null fields are skipped rather than written as JSON null. Because readJson starts from
        // defaults, a field that was null when written comes back with its default value: a null
        // pen size returns as 10, while a null link id stays null.
        JSONObject jsonObj = new JSONObject();
        if (null != getSDWebUrl()) {
            jsonObj.put(JSON_SDWEBURL, getSDWebUrl());
        }
        if (null != getSDWebDms()) {
            jsonObj.put(JSON_SDWEBDMS, getSDWebDms());
        }
        if (null != getPortalUrl()) {
            jsonObj.put(JSON_PORTALURL, getPortalUrl());
        }
        if (null != getUpdateUrl()) {
            jsonObj.put(JSON_UPDATEURL, getUpdateUrl());
        }
        if (null != getAppTitle()) {
            jsonObj.put(JSON_APPTITLE, getAppTitle());
        }
        if (null != getPenSize()) {
            jsonObj.put(JSON_PENSIZE, getPenSize());
        }
        if (null != getEnableLogging()) {
            jsonObj.put(JSON_ENABLELOGGING, getEnableLogging());
        }
        if (null != getUseNativeToolbar()) {
            jsonObj.put(JSON_USENATIVETOOLBAR, getUseNativeToolbar());
        }
        if (null != getCaptureDialogAligment()) {
            jsonObj.put(JSON_CAPTUREDLGALGN, getCaptureDialogAligment());
        }
        if (null != getStartPage()) {
            jsonObj.put(JSON_STARTPAGE, getStartPage());
        }
        if (null != getUseFilenameAsDocID()) {
            jsonObj.put(JSON_USEFILENAMEASDOCID, getUseFilenameAsDocID());
        }
        if (null != getIgnoreSSLvalidity()) {
            jsonObj.put(JSON_IGNORESSLVALID, getIgnoreSSLvalidity());
        }
        if (null != getConfigLinkUrl()) {
            jsonObj.put(JSON_CONFIGLINKURL, getConfigLinkUrl());
        }
        if (null != getLabel()) {
            jsonObj.put(JSON_LABEL, getLabel());
        }
        if (null != getHelpUrl()) {
            jsonObj.put(JSON_HELPURL, getHelpUrl());
        }
        if (null != getLinkID()) {
            jsonObj.put(JSON_LINKID, getLinkID());
        }
        if (null != getSignerName()) {
            jsonObj.put(JSON_SIGNERNAME, getSignerName());
        }
        if (null != getEnableSignerName()) {
            jsonObj.put(JSON_ENABLE_SIGNERNAME, getEnableSignerName());
        }
        if (null != getShowSignDate()) {
            jsonObj.put(JSON_SHOWSIGNDATE, getShowSignDate());
        }
        if (null != getEnableShowSignDate()) {
            jsonObj.put(JSON_ENABLE_SHOWSIGNDATE, getEnableShowSignDate());
        }
        if (null != getEnableStartActivity()) {
            jsonObj.put(JSON_ENABLE_STARTACTIVITY, getEnableStartActivity());
        }
        if (null != getPurchaseId()) {
            jsonObj.put(JSON_PURCHASE_ID, getPurchaseId());
        }
        if (null != getPurchaseItem()) {
            // Present only when a purchase has been recorded through setPurchaseItem or readJson.
            jsonObj.put(JSON_PURCHASE_ITEM, getPurchaseItem().getJson());
        }
        return jsonObj.toString();
    }

    /** provide an instance of the profile based on the given json representation */
    static SDMConfigProfile readJson(final String aJson) throws Exception {
        // Malformed text makes the JSONObject constructor throw JSONException, which propagates to
        // the caller.
        JSONObject jsonObj = new JSONObject(aJson);

        // Starting from the defaults means a JSON string with only some keys still yields a
        // profile with every defaulted field set.
        SDMConfigProfile result = defaultProfile();

        if (jsonObj.has(JSON_SDWEBURL)) {
            // Every backslash in the parsed text is removed from URL values (SDWeb, portal,
            // update, config link and help), so a\b becomes ab. The DMS, title, label and signer
            // name keep theirs.
            result.setSDWebUrl(jsonObj.getString(JSON_SDWEBURL).replace("\\", ""));
        }
        if (jsonObj.has(JSON_SDWEBDMS)) {
            result.setSDWebDms(jsonObj.getString(JSON_SDWEBDMS));
        }
        if (jsonObj.has(JSON_PORTALURL)) {
            result.setPortalUrl(jsonObj.getString(JSON_PORTALURL).replace("\\", ""));
        }
        if (jsonObj.has(JSON_UPDATEURL)) {
            result.setUpdateUrl(jsonObj.getString(JSON_UPDATEURL).replace("\\", ""));
        }
        if (jsonObj.has(JSON_APPTITLE)) {
            result.setAppTitle(jsonObj.getString(JSON_APPTITLE));
        }
        if (jsonObj.has(JSON_PENSIZE)) {
            // getInt and getBoolean throw JSONException when the stored value cannot be read as
            // that type, and the whole read fails.
            result.setPenSize(jsonObj.getInt(JSON_PENSIZE));
        }
        if (jsonObj.has(JSON_ENABLELOGGING)) {
            result.setEnableLogging(jsonObj.getBoolean(JSON_ENABLELOGGING));
        }
        if (jsonObj.has(JSON_USENATIVETOOLBAR)) {
            result.setUseNativeToolbar(jsonObj.getBoolean(JSON_USENATIVETOOLBAR));
        }
        if (jsonObj.has(JSON_CAPTUREDLGALGN)) {
            result.setCaptureDialogAligment(jsonObj.getInt(JSON_CAPTUREDLGALGN));
        }
        if (jsonObj.has(JSON_STARTPAGE)) {
            result.setStartPage(jsonObj.getString(JSON_STARTPAGE));
        }
        if (jsonObj.has(JSON_USEFILENAMEASDOCID)) {
            result.setUseFilenameAsDocID(jsonObj.getBoolean(JSON_USEFILENAMEASDOCID));
        }
        if (jsonObj.has(JSON_IGNORESSLVALID)) {
            result.setIgnoreSSLvalidity(jsonObj.getBoolean(JSON_IGNORESSLVALID));
        }
        if (jsonObj.has(JSON_CONFIGLINKURL)) {
            result.setConfigLinkUrl(jsonObj.getString(JSON_CONFIGLINKURL).replace("\\", ""));
        }
        if (jsonObj.has(JSON_LABEL)) {
            result.setLabel(jsonObj.getString(JSON_LABEL));
        }
        if (jsonObj.has(JSON_HELPURL)) {
            result.setHelpUrl(jsonObj.getString(JSON_HELPURL).replace("\\", ""));
        }
        if (jsonObj.has(JSON_LINKID)) {
            result.setLinkID(jsonObj.getInt(JSON_LINKID));
        }
        if (jsonObj.has(JSON_SIGNERNAME)) {
            result.setSignerName(jsonObj.getString(JSON_SIGNERNAME));
        }
        if (jsonObj.has(JSON_ENABLE_SIGNERNAME)) {
            result.setEnableSignerName(jsonObj.getBoolean(JSON_ENABLE_SIGNERNAME));
        }
        if (jsonObj.has(JSON_SHOWSIGNDATE)) {
            result.setShowSignDate(jsonObj.getBoolean(JSON_SHOWSIGNDATE));
        }
        if (jsonObj.has(JSON_ENABLE_SHOWSIGNDATE)) {
            result.setEnableShowSignDate(jsonObj.getBoolean(JSON_ENABLE_SHOWSIGNDATE));
        }
        if (jsonObj.has(JSON_ENABLE_STARTACTIVITY)) {
            result.setEnableStartActivity(jsonObj.getBoolean(JSON_ENABLE_STARTACTIVITY));
        }
        if (jsonObj.has(JSON_PURCHASE_ID)) {
            result.setPurchaseId(jsonObj.getString(JSON_PURCHASE_ID));
        }
        if (jsonObj.has(JSON_PURCHASE_ITEM)) {
            // Assigned to the field directly, not through setPurchaseItem.
            result.mPurchasedItem = ItemPurchased.readJson(jsonObj.getString(JSON_PURCHASE_ITEM));
        }
        return result;
    }

    /** provide default profile */
    static SDMConfigProfile defaultProfile() {
        // The link id, config link URL, label, help URL, signer name and purchase id stay null. A
        // default profile is therefore neither a config link profile nor a pro profile.
        SDMConfigProfile result = new SDMConfigProfile();

        result.setPortalUrl("");
        result.setSDWebUrl("");
        result.setAppTitle("");
        result.setSDWebDms("");
        result.setUpdateUrl("");
        result.setPenSize(10);
        result.setEnableLogging(false);
        result.setUseNativeToolbar(true);
        result.setCaptureDialogAligment(0);
        result.setUseFilenameAsDocID(false);
        result.setIgnoreSSLvalidity(false);
        result.setEnableSignerName(false);
        result.setEnableShowSignDate(false);
        result.setShowSignDate(true);
        result.setEnableStartActivity(false);
        result.setStartPage("portal");

        return result;
    }

    /** read profile from the given configLink */
    public static SDMConfigProfile readConfigLink(final String aConfigLink) throws Exception {
        SDMConfigProfile result = null;
        // A null bean from the helper makes this method return null instead of a profile, and
        // exceptions from parsing the link propagate.
        SDMConfigBean configBean = SDMConfigProfileHelper.marshallConfigBean(aConfigLink);
        if (null != configBean) {
            result = readConfigLink(configBean, aConfigLink);
        }
        return result;
    }

    /** read profile from the given configLink */
    public static SDMConfigProfile readConfigLink(final SDMConfigBean aConfigBean, final String aConfigLink) {
        // The values are logged only when a bean was given, but the statements after this block
        // read the bean unconditionally.
        if (null != aConfigBean) {
            SDMLog.i(TAG, "AppTitle : " + aConfigBean.getAppTitle());
            SDMLog.i(TAG, "PortalURL: " + aConfigBean.getPortalURL());
            SDMLog.i(TAG, "SDWEBURL : " + aConfigBean.getSdwURL());
            SDMLog.i(TAG, "Expires  : " + aConfigBean.getExpires());
            SDMLog.i(TAG, "UpdateUrl  : " + aConfigBean.getUpdateUrl());
            SDMLog.i(TAG, "UseFilenameAsDocId  : " + aConfigBean.getUseFilenameAsDocId());
            SDMLog.i(TAG, "IgnoreSSLValidity  : " + aConfigBean.getIgnoreSSLValidity());
            SDMLog.i(TAG, "PenSize  : " + aConfigBean.getPenSize());
            SDMLog.i(TAG, "HelpUr  : " + aConfigBean.getHelpUrl());
            SDMLog.i(TAG, "DialogPos  : " + aConfigBean.getDialogPos());
            SDMLog.i(TAG, "LinkId  : " + aConfigBean.getLinkId());
        }

        // Bean values override the defaults only where the bean supplies them.
        SDMConfigProfile custom = defaultProfile();

        if (aConfigBean.getSdwURL() != null) {
            custom.setSDWebUrl(aConfigBean.getSdwURL());
        }

        if (aConfigBean.getPortalURL() != null) {
            custom.setPortalUrl(aConfigBean.getPortalURL());
        }

        if (aConfigBean.getUpdateUrl() != null) {
            custom.setUpdateUrl(aConfigBean.getUpdateUrl());
        }

        if (aConfigBean.getAppTitle() != null) {
            custom.setAppTitle(aConfigBean.getAppTitle());
        }

        if (aConfigBean.getPenSize() != null) {
            custom.setPenSize(aConfigBean.getPenSize());
        }

        // The bean's dialog position becomes the capture dialog alignment unchanged.
        if (aConfigBean.getDialogPos() != null) {
            custom.setCaptureDialogAligment(aConfigBean.getDialogPos());

        }

        if (aConfigBean.getIgnoreSSLValidity() != null) {
            custom.setIgnoreSSLvalidity(aConfigBean.getIgnoreSSLValidity());
        }

        // A missing link id is replaced by the helper's CONFIGLINK_ID_NULL, so after this method
        // the link id is never null.
        if (aConfigBean.getLinkId() != null) {
            custom.setLinkID(aConfigBean.getLinkId());
        } else {
            custom.setLinkID(SDMConfigProfileHelper.CONFIGLINK_ID_NULL);
        }

        if (aConfigBean.getHelpUrl() != null) {
            custom.setHelpUrl(aConfigBean.getHelpUrl());
        }

        // Only 0 turns the toolbar off. A value of 1, or any other value such as 2, leaves it on.
        if (aConfigBean.getEnableNativeToolbar() != null) {
            Boolean enable = true;
            if (0 == aConfigBean.getEnableNativeToolbar()) {
                enable = false;
            } else if (1 == aConfigBean.getEnableNativeToolbar()) {
                enable = true;
            }
            custom.setUseNativeToolbar(enable);
        }

        // Only exactly 1 enables the field. A value of 0 or 2 gives false, unlike the toolbar
        // mapping above.
        if (aConfigBean.getEnableSignerName() != null) {
            custom.setEnableSignerName(1 == aConfigBean.getEnableSignerName());
        }

        if (aConfigBean.getEnableTimestamp() != null) {
            custom.setEnableShowSignDate(1 == aConfigBean.getEnableTimestamp());
        }

        // Stores the link text that was given, so getConfigExpires and isConfigLinkProfile can
        // later work from it.
        custom.setConfigLinkUrl(aConfigLink);

        // Runs after every bean value has been applied. A bean that leaves the SDWeb or portal
        // address empty causes an exception here instead of a partly filled profile being
        // returned.
        custom.validateState();

        return custom;
    }

    /**
     * Copies only pen size, logging, toolbar, dialog alignment, filename-as-doc-id, signer name,
     * show sign date and start page. Addresses, title, SSL setting, link data, the enable flags
     * and the purchase fields of this profile are kept, and null values in the source overwrite
     * set values here.
     */
    public synchronized void copyNonCritical(final SDMConfigProfile aSrcProfile) {
        mPenSize = aSrcProfile.mPenSize;
        mEnableLogging = aSrcProfile.mEnableLogging;
        mUseNativeToolbar = aSrcProfile.mUseNativeToolbar;
        mCaptureDialogAligment = aSrcProfile.mCaptureDialogAligment;
        mUseFilenameAsDocID = aSrcProfile.mUseFilenameAsDocID;
        mSignerName = aSrcProfile.mSignerName;
        mShowSignDate = aSrcProfile.mShowSignDate;
        mStartPage = aSrcProfile.mStartPage;
    }

    /**
     * Parses the stored config link again on every call. The result is null when there is no link,
     * when the helper returns no bean, or when any exception occurs, which is printed and not
     * rethrown.
     */
    public synchronized Date getConfigExpires() {
        Date result = null;
        try {
            if (null != getConfigLinkUrl()) {
                SDMConfigBean configBean = SDMConfigProfileHelper.marshallConfigBean(getConfigLinkUrl());
                if (null != configBean) {
                    result = configBean.getExpires();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized boolean isConfigLinkProfile() {
        // Link id 237 marks a profile as not a config link even when a config link url is set. A
        // null or empty url also means no config link. mLinkID is null for defaultProfile.
        return !Integer.valueOf(237).equals(mLinkID) && (mConfigLinkUrl != null) && !mConfigLinkUrl.isEmpty();
    }

    /**
     * True only for a non-null, non-empty purchase id, so a default profile, with its null id, is
     * never a pro profile.
     */
    public synchronized boolean isProProfile() { return (mPurchaseId != null) && !mPurchaseId.isEmpty(); }

    public synchronized void setSDWebUrl(String sDWebUrl) { mSDWebUrl = sDWebUrl; }
    public synchronized String getSDWebUrl() { return mSDWebUrl; }
    public synchronized void setSDWebDms(String sDWebDms) { mSDWebDms = sDWebDms; }
    public synchronized String getSDWebDms() { return mSDWebDms; }
    public synchronized void setPortalUrl(String portalUrl) { this.mPortalUrl = portalUrl; }
    public synchronized String getPortalUrl() { return mPortalUrl; }
    public synchronized void setUpdateUrl(String updateUrl) { this.mUpdateUrl = updateUrl; }
    public synchronized String getUpdateUrl() { return mUpdateUrl; }
    public synchronized void setAppTitle(String appTitle) { this.mAppTitle = appTitle; }
    public synchronized String getAppTitle() { return mAppTitle; }
    public synchronized void setPenSize(Integer penSize) { this.mPenSize = penSize; }
    public synchronized Integer getPenSize() { return mPenSize; }
    public synchronized void setEnableLogging(Boolean enableLogging) { this.mEnableLogging = enableLogging; }
    public synchronized Boolean getEnableLogging() { return mEnableLogging; }
    public synchronized void setUseNativeToolbar(Boolean useNativeToolbar) {
        this.mUseNativeToolbar = useNativeToolbar;
    }
    public synchronized Boolean getUseNativeToolbar() {
        return mUseNativeToolbar;
    }
    public synchronized void setCaptureDialogAligment(final Integer aCaptureDialogAligment) { mCaptureDialogAligment = aCaptureDialogAligment; }
    public synchronized Integer getCaptureDialogAligment() { return mCaptureDialogAligment; }
    public synchronized void setStartPage(String aStartPage) { mStartPage = aStartPage; }
    public synchronized String getStartPage() { return mStartPage; }
    /**
     * Matching is exact and case-sensitive. An unknown value such as "Main" or "files" falls back
     * to the portal start.
     */
    public synchronized e_StartActivity getStartActivity() {
        e_StartActivity rc = e_StartActivity.e_start_portal;

        String startAct = getStartPage();
        if (0 == startAct.compareTo("portal")) {
            rc = e_StartActivity.e_start_portal;
        }else if (0 == startAct.compareTo("main")) {
            rc = e_StartActivity.e_start_main;
        }else if (0 == startAct.compareTo("file")) {
            rc = e_StartActivity.e_start_file;
        }
        return rc;
    }
    public synchronized void setUseFilenameAsDocID(final Boolean useFilenameAsDocID) { mUseFilenameAsDocID = useFilenameAsDocID; }
    public synchronized Boolean getUseFilenameAsDocID() { return mUseFilenameAsDocID; }

    public synchronized void setIgnoreSSLvalidity(Boolean ignoreSSLvalidity) { this.mIgnoreSSLvalidity = ignoreSSLvalidity; }
    public synchronized Boolean getIgnoreSSLvalidity() { return mIgnoreSSLvalidity; }
    public synchronized void setConfigLinkUrl(String configLinkUrl) { this.mConfigLinkUrl = configLinkUrl; }
    public synchronized String getConfigLinkUrl() { return mConfigLinkUrl; }
    public synchronized void setLabel(String label) { this.mLabel = label; }
    public synchronized String getLabel() { return mLabel; }
    public synchronized void setLinkID(Integer linkID) { this.mLinkID = linkID; }
    public synchronized Integer getLinkID() { return mLinkID; }

    public synchronized void setHelpUrl(String aHelpUrl) { this.mHelpUrl = aHelpUrl; }
    public synchronized String getHelpUrl() { return mHelpUrl; }

    public synchronized void setSignerName(final String aSignerName) { mSignerName = aSignerName; }
    public synchronized String getSignerName() { return mSignerName; }
    public synchronized void setEnableSignerName(final Boolean aEnableSignerName) { mEnableSignerName = aEnableSignerName; }
    public synchronized Boolean getEnableSignerName() { return mEnableSignerName; }
    public synchronized void setShowSignDate(final Boolean aShowSignDate) { mShowSignDate = aShowSignDate; }
    public synchronized Boolean getShowSignDate() { return mShowSignDate; }
    public synchronized void setEnableShowSignDate(final Boolean aEnableShowSignDate) { mEnableShowSignDate = aEnableShowSignDate; }
    public synchronized Boolean getEnableShowSignDate() { return mEnableShowSignDate; }
    public synchronized void setEnableStartActivity(final Boolean aEnableStartAcivity) { mEnableStartActivity = aEnableStartAcivity; }
    public synchronized Boolean getEnableStartActivity() { return mEnableStartActivity; }

    public synchronized void setPurchaseId(final String aPurchaseId) { mPurchaseId = aPurchaseId; }
    public synchronized String getPurchaseId() { return mPurchaseId; }

    public void setPurchaseItem(final ItemPurchased aPurchasedItem) {
        mPurchasedItem = aPurchasedItem;
    }

    /** return the purchased item */
    public ItemPurchased getPurchaseItem() {
        return mPurchasedItem;
    }

}
