/*
 * Hosts the document web view (a DocumentWebViewClient) and either opens the portal or loads a
 * document. A document can come from a content URI, which is uploaded first, from an x-callback
 * URI, or from the active profile's URLs. The activity is the web view's DocCtrl and the listener
 * for the upload and download tasks, so toolbar state, signature and image capture,
 * save/email/open-in downloads and page messages all come back through these callbacks. It also
 * runs purchase checks: a subscription check at most once an hour, and a delayed Handler message
 * that shows a one-time license-expired dialog. It also builds error-report mails with device
 * information and logs attached.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBarNav;

import de.norrolio.sdm_config.SDMConfigBean;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.SettingsUtils.SDMPreferences;
import de.norrolio.signdocmobile.SettingsUtils.SessionSettings;
import de.norrolio.signdocmobile.SettingsUtils.TargetHelper;
import de.norrolio.signdocmobile.foundations.TabletTraceCollection;
import de.norrolio.signdocmobile.store.ItemPurchased;
import de.norrolio.signdocmobile.utils.CommonHelper;
import de.norrolio.signdocmobile.utils.CustomMenuItem;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements DocCtrl so the web view can drive the toolbar, capture and loading UI. The upload and
 * download listener interfaces receive the async task results, and the nav listener handles the
 * top bar buttons.
 */
public class DocumentWebView extends Activity implements DocCtrl, DocumentFieldsDlg.DocumentFieldsDlgListener,
        DocumentUploadListner, DocumentDownloadListner, ActionBarNav.NavListener {

    /**
     * URIs with this scheme and a host are handed to xCallbackhandler; any other launch URI is
     * treated as document content to open.
     */
    public final static String SDM_SCHEMA = "signdocmobile";

    /**
     * Request code for the camera intent started in captureImage; onActivityResult matches it to
     * build the image result for the web view.
     */
    public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1337;

    private static final String TAG = "DocumentWebView";
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_CONFIRM_EXIT_ID = 10;
    private static final int DIALOG_CONTEXT_MENU_ID = 11;
    /**
     * Also used as the Message.what value that IncomingHandler passes straight to showDialog, so
     * the delayed expiry message opens this dialog; the two roles must keep the same number.
     */
    private static final int DIALOG_LICENSE_EXPIRED = 12;
    /**
     * Preference key holding the purchase id of the last expiry dialog shown, read and written by
     * checkExpiresDialog.
     */
    private static final String PREF_LAST_EXPIRED = "pref_last_expired";
    /**
     * Save destinations stored in arId by saveAndClosePressed, handed to DownloadDocument and
     * returned unchanged to DocumentDownloadDone, which decides by them what to do with the
     * downloaded temp file.
     */
    private static final int SAVE_OPTIONS_SAVE = 100;
    private static final int SAVE_OPTIONS_SAVE_AS = 101;
    private static final int SAVE_OPTIONS_EMAIL = 102;
    private static final int SAVE_OPTIONS_SDWEB_ARCHIVE = 103;
    private static final int SAVE_OPTIONS_PRINT = 104;
    private static final int SAVE_OPTIONS_OPENIN = 105;
    /**
     * Describes the document being shown; initView fills it from a launch URI, and its source
     * decides between the portal and the upload or URL branches.
     */
    private DocumentInfo mDocInfo = null;
    private DocumentWebViewClient mWebViewClient = null;
    /**
     * Last page-number toast; kept so showPageNumberMsg can replace it and onStop can cancel it.
     */
    private Toast mPageMsg = null;

    /**
     * Buttons added to the ActionBar in initView; updateToolbarItem maps ToolbarItem values onto
     * these instances, so each must be the same object that was added.
     */
    private ActionBar.AbstractAction mPagePrevAction = new PagePrevAction();
    private ActionBar.AbstractAction mPageNextAction = new PageNextAction();
    private ActionBar.AbstractAction mZoomOutAction = new ZoomOutAction();
    private ActionBar.AbstractAction mZoomInAction = new ZoomInAction();
    private ActionBar.AbstractAction mShowFieldsAction = new ShowFieldsAction();
    private ActionBar.AbstractAction mSaveAndCloseAction = new SaveAndCloseAction();
    private ActionBar.AbstractAction mInsertFieldAction = new InsertFieldAction();
    private ActionBar.AbstractAction mQuickHelpAction = new QuickHelpAction();
    private ActionBar.AbstractAction mFieldsHighlightAction = new FieldsHighlightAction();

    /**
     * Not shown on the bar; they only hold the visible and enabled flags the web view reports for
     * these features. saveAndClosePressed reads them to build its option list, and they decide
     * whether the save button is shown.
     */
    private DummyAction mDownloadDocmentAction = new DummyAction();
    private DummyAction mEmailAction = new DummyAction();
    private DummyAction mPrintAction = new DummyAction();
    private DummyAction mSDWebArchiveAction = new DummyAction();

    /**
     * Set while the in-page signature dialog is open so configuration changes reach it; the dialog
     * listener resets it to null.
     */
    private SignatureCaptureDialog mSignatureDlg = null;

    /**
     * Created in initView before any delayed expiry message is scheduled, and reused by
     * onActivityResult for the same purpose.
     */
    IncomingHandler mHandler = null;

    public DocumentWebView() {
        super();
        // Created here so mDocInfo is never null in any callback, including those reached before
        // initView has finished.
        mDocInfo = new DocumentInfo();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initView looks up the nav bar, action bar and web
        // view by id.
        setContentView(R.layout.documentview);

        initView();

    }

    private void initView() {

        SDMLog.d(TAG, "initView");

        // Logging and the profile helper are initialised before anything reads them; getInst()
        // below relies on init having run.
        SDMLog.init(this);
        SDMLog.prune(this);
        SDMConfigProfileHelper.init(this);

        SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(this);

        boolean purchaseEnabled = false;

        // Purchases apply only when the target allows in-app purchase and the profile is either a
        // pro profile or not a config-link profile.
        if (TargetHelper.allowInAppPurchase(this) && (profile.isProProfile() || !profile.isConfigLinkProfile())) {
            purchaseEnabled = true;
        }

        // The acceptance callback is empty; nothing below depends on it.
        new Eula(this).show(new Eula.EulaObserver() {
            @Override
            public void eulaAccepted() {
            }
        });

        ActionBarNav navBar = (ActionBarNav) findViewById(R.id.actionbar_nav);

        // In this view the open button is hidden and reload and menu are shown.
        navBar.setButtonVisible(ActionBarNav.Btn_Id.BTN_OPEN, false);
        navBar.setButtonVisible(ActionBarNav.Btn_Id.BTN_RELOAD, true);
        navBar.setButtonVisible(ActionBarNav.Btn_Id.BTN_MENU, true);

        // Must exist before the purchase block, which may schedule a delayed message on it.
        mHandler = new IncomingHandler(this);

        ItemPurchased pi = null;
        boolean verifySubscription = false;

        if (purchaseEnabled) {

            // The purchase item comes from the persistent profile, not from any session profile
            // set by a config link.
            pi = SDMConfigProfileHelper.getInst().getPersistentActiveProfile(this).getPurchaseItem();
            if (pi != null) {
                if (pi.isSubscription()) {
                    // check the subscription at most once an hour
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // A missing value reads as 0, so the first run always counts as more than an
                    // hour since the last check.
                    long previousTime = prefs.getLong("PURCHASE_SUBSCRIPTION_CHECK_LAST", 0);
                    long currentTime = System.currentTimeMillis();

                    // 3600 * 1000 = 3,600,000 ms, one hour. Math.abs makes a clock moved back by
                    // more than an hour also trigger a check.
                    final long distance_time_ms = (3600 * 1000);
                    if (Math.abs(currentTime - previousTime) > distance_time_ms) {

                        // The time is stored before the purchase activity starts, so another
                        // initView within the hour skips the check even if that activity does not
                        // complete.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("PURCHASE_SUBSCRIPTION_CHECK_LAST", currentTime);
                        editor.apply();
                        // Keeps the portal from loading below while the purchase activity is
                        // verifying.
                        verifySubscription = true;
                        Intent intent = new Intent();
                        intent.putExtra("purchase_activity_start", 12);
                        TargetHelper.startPurchaseActivity(this, intent);
                    }
                } else if (pi.isConsumable()) {
                    // 12 is DIALOG_LICENSE_EXPIRED, so a second expiry message is not queued while
                    // one is pending.
                    if (!mHandler.hasMessages(12)) {
                        Message msg = Message.obtain(mHandler, DIALOG_LICENSE_EXPIRED);
                        // The delay is clamped at zero, so an item that has already expired shows
                        // the dialog at once. For example, expiry 5,000 ms ago gives max(-5000, 0)
                        // = 0.
                        Long time = Math.max((pi.getExpires().getTime() - System.currentTimeMillis()), 0);
                        SDMLog.d(TAG, "init inapp expires in ms=" + time);
                        mHandler.sendMessageDelayed(msg, time);
                    }
                }
            }
        }

        navBar.setListener(this);

        navBar.setTitle("SignDoc Mobile");

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

        // add the action button
        actionBar.addAction(mSaveAndCloseAction);
        actionBar.addAction(mPagePrevAction);
        actionBar.addAction(mPageNextAction);
        actionBar.addAction(mZoomOutAction);
        actionBar.addAction(mZoomInAction);
        actionBar.addAction(mShowFieldsAction);
        actionBar.addAction(mFieldsHighlightAction);

        actionBar.addAction(mInsertFieldAction);
        actionBar.addAction(mQuickHelpAction);

        // default bar invisible
        actionBar.setVisibility(View.GONE);

        // Stays true unless an x-callback URI was handled and reported that it did its own
        // navigation.
        Boolean loadPortal = true;

        // setup webviewclient
        mWebViewClient = (DocumentWebViewClient) findViewById(R.id.DocumentWebView);
        // Gives the web view its DocCtrl callback target; the web view's calls back into this
        // activity go through it.
        mWebViewClient.mDocCtrl = (DocCtrl) this;

        // pass deviceID to webclient
        mWebViewClient.setDeviceID(DeviceIDHelper.getDeviceID(this));

        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();

            // A URI without a scheme, with another scheme, or with no host is read as document
            // content through the ContentResolver.
            if ((uri.getScheme() == null) || (!uri.getScheme().equals(SDM_SCHEMA)) || (uri.getHost() == null)) {
                SDMLog.d(TAG, "initView src file:" + uri.getPath());
                boolean loadedDocument = false;
                try {
                    SDMLog.d(TAG, "initView src getEncodedPath:" + uri.getEncodedPath());
                    InputStream is = getContentResolver().openInputStream(uri);

                    // The stream and path are stored with a local-file-stream source; the upload
                    // branch below passes the stream to the upload task.
                    mDocInfo.setSDWebDMSPlugin(profile.getSDWebDms());
                    mDocInfo.setFilePath(uri.getPath());
                    mDocInfo.setInputStream(is);
                    mDocInfo.setDocSource(DocumentInfo.DocumentSource.e_LocalFileStream);
                    mDocInfo.setFilePath(uri.getPath());
                    loadedDocument = true;
                } catch (FileNotFoundException e) {
                    SDMLog.printStackTrace(e);
                } catch (Exception e) {
                    SDMLog.printStackTrace(e);
                }
                // finishDocumentView only calls finish and returns, so initView keeps running
                // after a failed open.
                if (!loadedDocument) {
                    SDMLog.e(TAG, "initView file not found:" + uri.getPath());
                    finishDocumentView(ReturnCode.RC_ERROR, getString(R.string.documentview_filenotfound) + uri.getPath(), null, null);
                }
            } else {
                // xCallbackhandler returns true when it has started its own load or navigation,
                // which suppresses the default portal load.
                loadPortal = !xCallbackhandler(uri);
            }

        }

        String sdwebserver = profile.getSDWebUrl();

        // Stored for isOnline and for the upload parameters.
        mDocInfo.setSignDocWebServer(sdwebserver);

        // load portal url if no document given
        if ((DocumentInfo.DocumentSource.e_SDWebPortal == mDocInfo.getDocSource()) && (false == verifySubscription)) {
            // With the server cleared, later isOnline calls skip the server branch and test only
            // device connectivity.
            mDocInfo.setSignDocWebServer("");

            actionBar.setVisibility(View.GONE);
            // goto portal if not xcallback
            if (loadPortal) {
                mWebViewClient.loadDocPortal(profile.getPortalUrl());
            }
        } else {
            // upload a local document or load the document url
            if (isOnline(true)) {

                // Local documents are uploaded by an async task whose result arrives in
                // DocumentUploadDone; other documents load straight from the server URL.
                if (mDocInfo.isLocalSrc()) {
                    DocumentUploadAsyncTask uploader = new DocumentUploadAsyncTask(this, this);
                    UploadParams params = new UploadParams(mDocInfo.getSignDocWebServer(), mDocInfo.getBytes(), mDocInfo.getInputStream());
                    uploader.execute(params);
                } else {
                    mWebViewClient.loadDocUrl(mDocInfo, mDocInfo.getSignDocWebServer());
                }
            }
        }

        int orientation = getResources().getConfiguration().orientation;

    }

    @Override
    protected void onResume() {
        super.onResume();
        SDMLog.d(TAG, "onResume ");
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        SDMLog.d(TAG, "onRestart");

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the page toast so it does not stay on screen after the activity is hidden.
        if (mPageMsg != null) {
            mPageMsg.cancel();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void navButtonPresssed(ActionBarNav.Btn_Id id) {

        switch (id) {
        case BTN_OPEN: {
            // While an SDWeb document is active, DiscardWarning asks first; its yes button
            // discards on the web view before this listener sees true.
            if (this.mWebViewClient.isSDWebActive()) {
                DiscardWarning dw = new DiscardWarning();
                dw.setListener(new IDiscardWarningListener() {
                    @Override
                    public void warningResult(boolean bcont) {
                        if (bcont) {
                            Intent intent = new Intent(DocumentWebView.this, OpenDocumentActivity.class);
                            // Reorders an existing open-document activity to the front. finish
                            // followed by overridePendingTransition(0, 0) removes this activity
                            // without a close animation.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            DocumentWebView.this.finish();
                            DocumentWebView.this.overridePendingTransition(0, 0);
                            startActivity(intent);
                        }
                    }
                });
                dw.show();
            } else {
                Intent intent = new Intent(DocumentWebView.this, OpenDocumentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
            break;
        }
        case BTN_HOME: {
            // Clears the document session before going home so no earlier document state carries
            // into the portal.
            SessionSettings.getInstance().clearDocSession();
            SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(this);
            final String portal = profile.getPortalUrl();
            if (this.mWebViewClient.isSDWebActive()) {
                DiscardWarning dw = new DiscardWarning();
                dw.setListener(new IDiscardWarningListener() {
                    @Override
                    public void warningResult(boolean bcont) {
                        if (bcont) {
                            mWebViewClient.loadDocPortal(portal);
                            // The portal has no document toolbar, so the bar is hidden after
                            // loading it.
                            updateToolbarVisiblity(false);
                        }
                    }
                });
                dw.show();
            } else {
                mWebViewClient.loadDocPortal(portal);
                updateToolbarVisiblity(false);
            }
            break;
        }
        case BTN_RELOAD: {
            mWebViewClient.reload();
            break;
        }
        case BTN_MENU: {
            // Dialogs opened with showDialog are created once per id by onCreateDialog and then
            // reused by the Activity.
            showDialog(DIALOG_CONTEXT_MENU_ID);
            break;
        }
        default:
            break;
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // 82 is KeyEvent.KEYCODE_MENU; the hardware menu key opens the same dialog as the nav menu
        // button.
        if (keyCode == 82) {
            showDialog(DIALOG_CONTEXT_MENU_ID);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Null is returned for unknown ids, and for the license dialog when checkExpiresDialog
        // returns false.
        Dialog dialog = null;

        switch (id) {
        case DIALOG_CONFIRM_EXIT_ID: {
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
            alertbuilder.setMessage(R.string.documentview_confirmexit).setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming exit finishes with RC_CANCEL, and the profile's start
                            // activity may then be launched.
                            finishDocumentView(ReturnCode.RC_CANCEL, "", null, null);
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            dialog = alertbuilder.create();
            break;
        }
        case DIALOG_CONTEXT_MENU_ID: {

            // The order of these items must match cases 0 to 3 in the click handler below, which
            // dispatches on the position only.
            final CustomMenuItem[] items = { new CustomMenuItem(getString(R.string.edit_preferences), R.drawable.prefs_32x32),
                    new CustomMenuItem(getString(R.string.show_help), R.drawable.help_32x32),

                    new CustomMenuItem(getString(R.string.show_about), R.drawable.about_32x32),
                    new CustomMenuItem(getString(R.string.documentview_report_error), R.drawable.accountspay_32x32) };
            ListAdapter adapter = new CustomMenuItem.CustomMenuAdapter(this,
                    android.R.layout.select_dialog_item, android.R.id.text1, items);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                    case 0: {
                        Intent intent = new Intent(DocumentWebView.this, SDMPreferences.class);
                        // Started for a result so onActivityResult can go home when the
                        // preferences report a reset.
                        startActivityForResult(intent, SDMPreferences.PREFERENCE_ACTIVITY_REQUEST);
                        break;
                    }
                    case 1: {
                        Intent helpActivity = new Intent(DocumentWebView.this, HelpActivity.class);
                        DocumentWebView.this.startActivity(helpActivity);
                        break;
                    }
                    case 2: {

                        Intent mainActivity = new Intent(DocumentWebView.this, AboutActivity.class);
                        DocumentWebView.this.startActivity(mainActivity);
                        break;
                    }
                    case 3: {
                        reportErrorPressed();
                        break;
                    }
                    default:
                        break;
                    }
                }
            });

            dialog = builder.create();

            break;
        }
        case DIALOG_LICENSE_EXPIRED: {

            // Read when the dialog is created; it is final in effect so the OK handler can pass
            // its JSON to the purchase activity.
            ItemPurchased pi = SDMConfigProfileHelper.getInst().getPersistentActiveProfile(this).getPurchaseItem();

            // checkExpiresDialog returns true only once per purchase id, so this dialog is built
            // only the first time a given purchase expires.
            if (checkExpiresDialog(pi)) {
                AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                alertbuilder.setMessage(R.string.documentview_confirm_expired).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // go home
                                navButtonPresssed(ActionBarNav.Btn_Id.BTN_HOME);
                                // start purchase dialog
                                Intent intent = new Intent();
                                intent.putExtra("purchase_activity_start", 11);
                                intent.putExtra("purchase_activity_item", pi.getJson());
                                TargetHelper.startPurchaseActivity(DocumentWebView.this, intent);
                            }
                        });
                dialog = alertbuilder.create();
            }
            break;
        }
        default:
            break;
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // With an active SDWeb document, back asks before discarding and then calls
        // discardChangesConfirmed; otherwise it asks before leaving.
        if (this.mWebViewClient.isSDWebActive()) {
            DiscardWarning dw = new DiscardWarning();
            dw.setListener(new IDiscardWarningListener() {
                @Override
                public void warningResult(boolean bcont) {
                    if (bcont) {
                        discardChangesConfirmed();
                    }
                }
            });
            dw.show();
        } else {
            // confirm back
            showDialog(DIALOG_CONFIRM_EXIT_ID);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The field id is forwarded in every case where the intent is present. RESULT_OK passes
        // the signature bytes with ok true; a cancel or any other code passes ok false with null
        // data.
        if (SignatureCapture.SC_SIGNATURE_CAPTURE_REQEST == requestCode) {
            if (intent != null) {
                String fieldID = intent.getStringExtra(SignatureCapture.SC_SIGNATURE_FIELDID);

                boolean ok = false;
                byte[] sigData = null;

                if (resultCode == RESULT_OK) {
                    sigData = intent.getByteArrayExtra(SignatureCapture.SC_SIGNATURE_DATA);
                    ok = true;
                } else if (resultCode == RESULT_CANCELED) {
                    ok = false;
                } else {
                    SDMLog.e(TAG, "onActivityResult unknown result code");
                }
                mWebViewClient.captureSignatureDone(fieldID, ok, sigData);
            } else {
                SDMLog.e(TAG, "onActivityResult Intent NULL");
            }
        } else

        if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {

            // Set by captureImage before the camera starts; if it is null, no result is reported
            // to the web view.
            if (mImageCaptureParams != null) {

                String fieldID = mImageCaptureParams.getFieldId();
                String imgformat = mImageCaptureParams.getFormat();

                boolean ok = false;
                byte[] bytes = null;

                if (resultCode == RESULT_OK) {
                    // load bitmap returned from capture intent
                    try {

                        SDMLog.i(TAG, "onActivityResult mImagePath:" + currentPhotoPath);

                        // thumbnail returned in the intent extras
                        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");

                        if (bitmap != null) {

                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            Bitmap.CompressFormat output_format = Bitmap.CompressFormat.JPEG;
                            // Any format equal to "png", ignoring case, gives PNG and everything
                            // else gives JPEG. The quality of 90 matters only for JPEG, since PNG
                            // is lossless.
                            if (imgformat.compareToIgnoreCase("png") == 0) {
                                output_format = Bitmap.CompressFormat.PNG;
                            }

                            bitmap.compress(output_format, 90, out);
                            bytes = out.toByteArray();
                            out.close();
                            ok = true;
                        }
                    } catch (FileNotFoundException e) {
                        SDMLog.printStackTrace(e);
                    } catch (IOException e) {
                        SDMLog.printStackTrace(e);
                    }
                }

                // Always reported, even on cancel or failure; then ok is false and bytes is null.
                mWebViewClient.captureDone(fieldID, ok, "image", bytes);
            }

        } else if (CommonHelper.ACTIVITY_REQUEST_CODE_EMAIL == requestCode) {
            if (intent != null) {
                SDMLog.d(TAG, "onActivityResult ACTIVITY_REQUEST_CODE_EMAIL intent:" + intent.toString());
            }
        } else if (20 == requestCode) {
            // user purchased upgrade
            if (intent != null) {
                // Request 20 is handled only when the result extra is 21 or 22; a missing extra
                // reads as 0 and is ignored.
                if ((21 == intent.getIntExtra("PURCHASE_ACTIVITY_RESULT", 0))
                        || (22 == intent.getIntExtra("PURCHASE_ACTIVITY_RESULT", 0))) {
                    // if not in openURL mode goto portal
                    if (!SessionSettings.getInstance().isOpenUrlInternalActive()) {
                        navButtonPresssed(ActionBarNav.Btn_Id.BTN_HOME);

                        // set expiration timer
                        ItemPurchased pi = SDMConfigProfileHelper.getInst().getPersistentActiveProfile(this).getPurchaseItem();

                        // need to reload
                        this.mWebViewClient.invalidate();

                        // A timer is scheduled only for a consumable item with no expiry message
                        // already pending, so repeated purchases do not queue duplicate dialogs.
                        if (pi != null && pi.isConsumable() && !mHandler.hasMessages(DIALOG_LICENSE_EXPIRED)) {
                            Message msg = Message.obtain(mHandler, DIALOG_LICENSE_EXPIRED);
                            Long time = Math.max((pi.getExpires().getTime() - System.currentTimeMillis()), 0);
                            SDMLog.d(TAG, "onActivityResult PURCHASE_ACTIVITY_REQUEST expires in ms=" + time);
                            boolean result = mHandler.sendMessageDelayed(msg, time);
                            if (!result) {
                                SDMLog.e(TAG, "onActivityResult PURCHASE_ACTIVITY_REQUEST failed sendMessageDelayed!");
                            }
                        } else {
                            SDMLog.d(TAG, "onActivityResult PURCHASE_ACTIVITY_REQUEST item null or has Message\n do not set timer!");
                        }

                    }

                }
            }
        } else if (SDMPreferences.PREFERENCE_ACTIVITY_REQUEST == requestCode) {
            // close if target preference finished
            if (intent != null) {
                // A reset reported by the preferences sends the view back to the portal.
                if (SDMPreferences.PREFERENCE_ACTIVITY_RESET == intent.getIntExtra(SDMPreferences.PREFERENCE_ACTIVITY_RESULT, 0)) {
                    navButtonPresssed(ActionBarNav.Btn_Id.BTN_HOME);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The toolbar height is subtracted only while the bar is visible. For example, a 1280x800
        // landscape display with a visible 48 px bar reports 1280 by 752 to the web view.
        int nativeToolbarHeight = (actionBar != null) && (actionBar.getVisibility() == View.VISIBLE) ? actionBar.getHeight() : 0;

        // Checks the orientation of the screen
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        int height = display.getHeight(); // deprecated

        // Only landscape and portrait are reported; any other orientation value sends nothing to
        // the web view.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewClient.screenOrientationsChanged("landscape", width, height - nativeToolbarHeight);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWebViewClient.screenOrientationsChanged("portrait", width, height - nativeToolbarHeight);
        }

        if (mSignatureDlg != null) {
            mSignatureDlg.configurationChanged(newConfig);
        }

    }

    /**
     * Passed to finishDocumentView along with an optional message and data.
     */
    private enum ReturnCode {
        RC_OK, RC_CANCEL, RC_ERROR
    }

    /**
     * Chooses the follow-up activity from the profile: the main screen for e_start_main, the file
     * chooser for e_start_file, none for the portal. The activity is finished first, then the next
     * one starts through the application context, which needs FLAG_ACTIVITY_NEW_TASK because it is
     * not an Activity.
     */
    private void finishDocumentView(final ReturnCode rc, final String rcString, final String dstStr, final byte[] dstData) {

        SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(this);

        Intent intent = null;

        if (SDMConfigProfile.e_StartActivity.e_start_portal != profile.getStartActivity()) {
            if (SDMConfigProfile.e_StartActivity.e_start_main == profile.getStartActivity()) {
                intent = new Intent(getApplicationContext(), SignDocMobileMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else if (SDMConfigProfile.e_StartActivity.e_start_file == profile.getStartActivity()) {
                intent = new Intent(getApplicationContext(), OpenDocumentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        }

        this.finish();
        if (intent != null) {
            this.getApplicationContext().startActivity(intent);
        }
    }

    public void onDiscardChanges() {
        finishDocumentView(ReturnCode.RC_CANCEL, "", null, null);
    }

    @Override
    public void onSaveAndClose() {

        SDMLog.d(TAG, "onSaveAndClose closing activity");

        finishDocumentView(ReturnCode.RC_OK, "", null, null);
    }

    @Override
    public void onFieldsDlgClicked(DocumentFieldViewInfo view) {
    }

    /**
     * For portal-sourced documents the discard happens in the web view and the activity stays
     * open; for other sources the activity finishes with RC_CANCEL.
     */
    @Override
    public void discardChangesConfirmed() {
        if (DocumentInfo.DocumentSource.e_SDWebPortal == mDocInfo.getDocSource()) {
            if (isOnline(false)) {
                mWebViewClient.discardChanges();
            }
        } else {
            onDiscardChanges();
        }
    }

    /**
     * Builds two parallel lists, option ids and labels, and maps the tapped index back through
     * arId. Example: no file path, download and email visible and enabled, archive hidden gives
     * arId [101, 102], so tapping row 1 runs the email option.
     */
    private void saveAndClosePressed() {

        Resources res = getResources();

        ArrayList<Integer> arId = new ArrayList<Integer>();
        ArrayList<String> arStr = new ArrayList<String>();

        // download based options need a download url and a session
        if ((mWebViewClient.getDownloadUrl() != null) && (mWebViewClient.getSessionId() != null)) {

            // only allow save for files of local selected files
            if (mDocInfo.getFilePath() != null) {
                arId.add(SAVE_OPTIONS_SAVE);
                arStr.add(res.getString(R.string.saveoption_save));
            }

            if (mDownloadDocmentAction.isEnabled() && mDownloadDocmentAction.isVisible()) {
                arId.add(SAVE_OPTIONS_SAVE_AS);
                arStr.add(res.getString(R.string.saveoption_saveas));
            }
            if (mEmailAction.isEnabled() && mEmailAction.isVisible()) {
                arId.add(SAVE_OPTIONS_EMAIL);
                arStr.add(res.getString(R.string.saveoption_email));
            }
        }

        // Archiving runs on the server, so it does not depend on a download URL.
        if (mSDWebArchiveAction.isVisible() && mSDWebArchiveAction.isEnabled()) {
            arId.add(SAVE_OPTIONS_SDWEB_ARCHIVE);
            arStr.add(res.getString(R.string.saveoption_sdwebarchive));
        }

        Dialog dialog = null;

        // When no option applies, an OK-only message is shown instead of an empty choice list.
        if (arStr.size() > 0) {
            final String[] buttons = new String[arStr.size()];
            for (int i = 0; i < arStr.size(); i++) {
                buttons[i] = arStr.get(i);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // -1 preselects nothing; a tap acts at once and then cancels the dialog.
            builder.setSingleChoiceItems(buttons, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (arId.get(item)) {
                    case SAVE_OPTIONS_SAVE: {
                        SDMLog.d(TAG, "onCreateDialog save pressed");
                        try {
                            File tmpFile;
                            // The temp file goes in the external cache. File.createTempFile
                            // rejects a prefix shorter than three characters, and
                            // mWebViewClient.getDocumentId(3) supplies the prefix.
                            tmpFile = File.createTempFile(mWebViewClient.getDocumentId(3), ".pdf", getExternalCacheDir());

                            // The opened file's path is the final destination, so
                            // DocumentDownloadDone replaces it with the downloaded copy.
                            DownloadDocument(new FileOutputStream(tmpFile), SAVE_OPTIONS_SAVE, Uri.fromFile(tmpFile), mDocInfo.getFilePath());
                        } catch (FileNotFoundException e) {
                            SDMLog.printStackTrace(e);
                        } catch (IOException e) {
                            SDMLog.printStackTrace(e);
                        }
                        break;
                    }
                    case SAVE_OPTIONS_SAVE_AS: {
                        SDMLog.d(TAG, "onCreateDialog save as pressed");

                        saveAsDialog();

                        break;
                    }
                    case SAVE_OPTIONS_EMAIL:
                        SDMLog.d(TAG, "onCreateDialog email pressed");

                        doEmailAttachment();

                        break;
                    case SAVE_OPTIONS_PRINT: {
                        SDMLog.d(TAG, "onCreateDialog save pressed");
                        try {
                            File tmpFile;
                            tmpFile = File.createTempFile(mWebViewClient.getDocumentId(3), ".pdf", getExternalCacheDir());

                            DownloadDocument(new FileOutputStream(tmpFile), SAVE_OPTIONS_PRINT, Uri.fromFile(tmpFile), mDocInfo.getFilePath());
                        } catch (FileNotFoundException e) {
                            SDMLog.printStackTrace(e);
                        } catch (IOException e) {
                            SDMLog.printStackTrace(e);
                        }
                        break;

                    }
                    case SAVE_OPTIONS_SDWEB_ARCHIVE: {
                        SDMLog.d(TAG, "onCreateDialog sdwebarchive pressed");

                        if (isOnline(false)) {
                            // Archiving is asked of the web view only when online; otherwise
                            // isOnline shows the offline toast.
                            mWebViewClient.saveAndClose();
                        }

                        break;
                    }
                    default:
                        break;
                    }
                    dialog.cancel();
                }
            });

            dialog = builder.create();
        } else {

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setCancelable(false);
            ad.setMessage(R.string.err_save_not_available);
            ad.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialog = ad.create();
        }

        dialog.show();

    }

    /**
     * Asks for a file name and passes it to confirmSaveAs. The default is the document id plus
     * ".pdf", then the opened file's name, then a 14-digit yyyyMMddHHmmss timestamp plus ".pdf".
     */
    private void saveAsDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_saveas, (ViewGroup) findViewById(R.id.filename_dialog_layout));

        final EditText et = (EditText) layout.findViewById(R.id.filename_edit);

        String dflt;

        String docId = mWebViewClient.getDocumentId();

        if ((mWebViewClient.getDocumentId() != null) && (mWebViewClient.getDocumentId().length() > 0)) {
            dflt = mWebViewClient.getDocumentId() + ".pdf";
            et.setText(dflt);
        } else if (mDocInfo.getFilePath() != null) {
            File file = new File(mDocInfo.getFilePath());
            et.setText(file.getName());
        } else {
            // if no file path given set default to timestamp
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

            dflt = dateFormat.format(new Date());
            et.setText(dflt + ".pdf");
        }
        // Selecting the whole default lets typing replace it in one step.
        et.selectAll();

        AlertDialog.Builder fileNameBuilder = new AlertDialog.Builder(this);

        fileNameBuilder.setIcon(R.drawable.savas_32x32);
        fileNameBuilder.setTitle(R.string.dialog_saveas_title);
        fileNameBuilder.setView(layout);
        fileNameBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String filename = et.getText().toString();
                confirmSaveAs(filename);
                dialog.dismiss();
            }
        });
        fileNameBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = fileNameBuilder.create();
        dialog.show();

    }

    /**
     * Adds ".pdf" only when the name does not end with it, case-sensitively. So "report" becomes
     * "report.pdf", while "a.PDF" becomes "a.PDF.pdf". The target is the public Downloads folder
     * on external storage, and an existing file needs confirmation.
     */
    protected void confirmSaveAs(String filename) {

        String s = filename;
        if (!s.endsWith(".pdf")) {
            s += ".pdf";
        }

        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        final String filepath = baseDir + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + s;

        File file = new File(filepath);
        // On yes the existing file is not removed here; DocumentDownloadDone deletes it before
        // moving the download into place.
        if (file.exists()) {
            SDMLog.d(TAG, "confirmSaveAs file name collision:" + file.getAbsolutePath());
            String msg = new String(file.getName());
            msg += " ";
            msg += getString(R.string.documentview_saveas_confirm_msg);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.documentview_saveas_confirm_title).setMessage(msg).setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            doSaveAs(filepath);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            SDMLog.d(TAG, "confirmSaveAs file name unique:" + file.getAbsolutePath());
            doSaveAs(filepath);
        }
    }

    /**
     * Downloads to a temp file in the cache first; only a successful download is moved to
     * filepath, in DocumentDownloadDone.
     */
    private void doSaveAs(final String filepath) {
        try {
            File tmpFile;
            tmpFile = File.createTempFile(mWebViewClient.getDocumentId(3), ".pdf", getExternalCacheDir());
            SDMLog.d(TAG, "doSaveAs tmpfile:" + tmpFile.getAbsolutePath());
            DownloadDocument(new FileOutputStream(tmpFile), SAVE_OPTIONS_SAVE_AS, Uri.fromFile(tmpFile), filepath);
        } catch (FileNotFoundException e) {
            SDMLog.printStackTrace(e);
        } catch (IOException e) {
            SDMLog.printStackTrace(e);
        }
    }

    /**
     * Downloads the document into a temp file; DocumentDownloadDone then attaches it to an email.
     */
    private void doEmailAttachment() {
        try {
            File tmpFile;
            tmpFile = File.createTempFile(mWebViewClient.getDocumentId(3), ".pdf", getExternalCacheDir());
            SDMLog.d(TAG, "onCreateDialog email:tmpfile:" + tmpFile.getAbsolutePath());
            // Marked for deletion when the VM exits normally rather than now, since the mail app
            // is given its URI after the download finishes.
            tmpFile.deleteOnExit();

            DownloadDocument(new FileOutputStream(tmpFile), SAVE_OPTIONS_EMAIL, Uri.fromFile(tmpFile), null);

        } catch (IOException e) {
            SDMLog.printStackTrace(e);
        }
    }

    @Override
    public void captureSignature(String fieldID) {
        // With useActivity false the in-page dialog branch runs, and its listener reports the
        // result; the activity branch reports through onActivityResult instead.
        boolean useActivity = false;
        if (useActivity) {
            Intent captureSignatureActivity = new Intent(this, SignatureCapture.class);
            captureSignatureActivity.putExtra(SignatureCapture.SC_SIGNATURE_FIELDID, fieldID);
            startActivityForResult(captureSignatureActivity, SignatureCapture.SC_SIGNATURE_CAPTURE_REQEST);
        } else {
            mSignatureDlg = new SignatureCaptureDialog(this, R.style.signatureDlgBroundStyle, fieldID);

            // can modify colors here
            mSignatureDlg.setPenColor(0xFF000090);

            // can catch result here if listener is set
            mSignatureDlg.setCancelable(false);
            mSignatureDlg.setListener(new SignatureCaptureDialog.SignatureCaptureDlgListener() {
                @Override
                public void result(SignatureCaptureDialog dlg, String fieldID, int result) {

                    // Read when the dialog reports, so the format matches what the web view
                    // expects at that moment.
                    TabletTraceCollection.BinaryFormat format = mWebViewClient.getSignatureFormat();

                    ByteArrayOutputStream bs = new ByteArrayOutputStream();

                    byte[] sigData = null;

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    SDMLog.e(TAG, " DisplayMetrics" + metrics.xdpi);

                    // Points are normalised using the display's horizontal dpi; bytes are kept
                    // only when the call reports a positive count.
                    if (dlg.getNormalizedSignature(bs, format, metrics.xdpi) > 0) {
                        sigData = bs.toByteArray();
                    }

                    boolean ok = false;

                    // ok needs both RCOK and data. For example, RCOK with no strokes falls to the
                    // last branch, which logs and leaves ok false.
                    if ((result == SignatureCaptureDialog.SC_SIGNATURE_RCOK) && (sigData != null)) {
                        ok = true;
                    } else if (result == SignatureCaptureDialog.SC_SIGNATURE_RCCANCEL) {
                        ok = false;
                    } else {
                        SDMLog.e(TAG, "onActivityResult unknown result code");
                    }

                    // Format B goes through the generic captureDone with type "B"; other formats
                    // use captureSignatureDone.
                    if (TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_B == format) {
                        mWebViewClient.captureDone(fieldID, ok, "B", sigData);
                    } else {
                        mWebViewClient.captureSignatureDone(fieldID, ok, sigData);
                    }
                    // Cleared so later configuration changes are no longer forwarded to a closed
                    // dialog.
                    mSignatureDlg = null;

                }
            });
            mSignatureDlg.show();

            SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(this);

            // The window is aligned to the top or bottom according to the profile; any other value
            // keeps the dialog's default gravity.
            switch (profile.getCaptureDialogAligment()) {
            case SDMConfigProfile.VALIGNMENT_TOP: {
                mSignatureDlg.getWindow().setGravity(Gravity.TOP);
                break;
            }

            case SDMConfigProfile.VALIGNMENT_BOTTOM: {
                mSignatureDlg.getWindow().setGravity(Gravity.BOTTOM);
                break;
            }
            default:
                break;
            }

        }
    }

    /**
     * Keeps the capture request across the camera round trip, so onActivityResult can find the
     * field id and output format.
     */
    private class ImageCaptureParams {

        private String mFieldId;
        private int mWidth;
        private int mHeight;
        private String mImgFormat;

        public ImageCaptureParams(String fieldId, int width, int height, String format) {
            this.mFieldId = fieldId;
            this.mWidth = width;
            this.mHeight = height;
            this.mImgFormat = format;
        }

        public String getFieldId() {
            return mFieldId;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getFormat() {
            return mImgFormat;
        }
    };

    /**
     * Set by captureImage and read back in onActivityResult.
     */
    ImageCaptureParams mImageCaptureParams = null;
    /**
     * Holds the absolute path of the file made by createImageFile; onActivityResult logs it.
     */
    String currentPhotoPath;
    /**
     * Makes a uniquely named temp ".jpg" in the external cache, prefixed "JPEG_" plus a
     * yyyyMMdd_HHmmss stamp and "_", and records its path in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalCacheDir();

        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // remember the file path
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    @Override
    public void captureImage(String fieldID, int width, int height, String format) {

        // reset the VM policy to the default one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Stored before the camera starts so the result handler can match the answer to the field.
        mImageCaptureParams = new ImageCaptureParams(fieldID, width, height, format);

        // When no app handles ACTION_IMAGE_CAPTURE, nothing starts and no capture result is ever
        // reported for this field.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }

    }

    /**
     * Shows, for example, "3/10" at the top right, offset 80 px down. The previous toast is
     * cancelled first, so fast paging shows only the latest number.
     */
    public void showPageNumberMsg(int i, int total) {
        if (mPageMsg != null) {
            mPageMsg.cancel();
        }
        mPageMsg = Toast.makeText(this, Integer.toString(i) + "/" + Integer.toString(total), Toast.LENGTH_SHORT);
        mPageMsg.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 80);
        mPageMsg.show();
    }

    /**
     * A null visible or enabled value leaves that property unchanged. Bar buttons are updated
     * through action at the end, the DummyAction flags are set directly, and Toolbar changes only
     * whether the whole bar is enabled.
     */
    @Override
    public void updateToolbarItem(ToolbarItem fieldID, Boolean visible, Boolean enabled) {

        ActionBar.AbstractAction action = null;

        switch (fieldID) {
        case PagePrevAction: {
            action = mPagePrevAction;
            break;
        }
        case PageNextAction: {
            action = mPageNextAction;
            break;
        }
        case ZoomOutAction: {
            action = mZoomOutAction;
            break;
        }
        case ZoomInAction: {
            action = mZoomInAction;
            break;
        }
        case ShowFieldsAction: {
            action = mShowFieldsAction;
            break;
        }
        case InsertFieldAction: {
            action = mInsertFieldAction;
            break;
        }
        case FieldHighLight: {
            action = mFieldsHighlightAction;
            break;
        }
        case QuickHelpAction: {
            action = mQuickHelpAction;
            break;
        }

        case DownloadDocumentAction: {
            if (null != enabled) {
                mDownloadDocmentAction.setEnabled(enabled);
            }
            if (null != visible) {
                mDownloadDocmentAction.setVisible(visible);
            }
            break;
        }

        case EmailAction: {
            if (null != enabled) {
                mEmailAction.setEnabled(enabled);
            }
            if (null != visible) {
                mEmailAction.setVisible(visible);
            }
            break;
        }
        case PrintAction: {
            if (null != enabled) {
                mPrintAction.setEnabled(enabled);
            }
            if (null != visible) {
                mPrintAction.setVisible(visible);
            }
            break;
        }
        case SDWebArchiveAction: {

            if (null != enabled) {
                mSDWebArchiveAction.setEnabled(enabled);
            }
            if (null != visible) {
                mSDWebArchiveAction.setVisible(visible);
            }
            break;
        }
        case Toolbar: {
            SDMLog.d(TAG, "updateToolbarItem Toolbar:" + enabled);
            ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

            if (null != enabled) {
                actionBar.setToolbarEnabled(enabled);
            }
            break;

        }
        default:
            break;
        }

        // The save button is shown if any of download, email or archive is visible, and enabled if
        // any is enabled. For example, download hidden and email visible still shows it.
        if ((ToolbarItem.DownloadDocumentAction == fieldID) || (ToolbarItem.EmailAction == fieldID)
                || (ToolbarItem.SDWebArchiveAction == fieldID)) {
            ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

            actionBar.setActionVisible(mSaveAndCloseAction, mDownloadDocmentAction.isVisible() || mEmailAction.isVisible()|| mSDWebArchiveAction.isVisible());
            actionBar.setActionEnabled(mSaveAndCloseAction, mDownloadDocmentAction.isEnabled() || mEmailAction.isEnabled()|| mSDWebArchiveAction.isEnabled());
        }

        if (action != null) {

            ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

            if (null != visible) {
                actionBar.setActionVisible(action, visible);
            }
            if (null != enabled) {
                actionBar.setActionEnabled(action, enabled);
            }
        }
    }

    /**
     * Visibility is set only when it differs from the current state.
     */
    @Override
    public void updateToolbarVisiblity(boolean visible) {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        int currentVis = actionBar.getVisibility();
        if (visible && (View.VISIBLE != currentVis)) {
            actionBar.setVisibility(View.VISIBLE);
        }
        if (!visible && (View.GONE != currentVis)) {
            actionBar.setVisibility(View.GONE);
        }

    }

    /**
     * Runs the action the web view asks for: download opens the save-as dialog, email attaches a
     * download, and open-in downloads to a temp file and hands it to a PDF viewer.
     */
    @Override
    public void toolbarItemTriggered(ToolbarItem fieldID) {
        switch (fieldID) {
        case DownloadDocumentAction: {
            // download documents trigger the save as dialog
            saveAsDialog();
            break;
        }
        case EmailAction: {
            doEmailAttachment();
            break;
        }
        case OpenInAction: {
            try {
                File tmpFile;
                tmpFile = File.createTempFile(mWebViewClient.getDocumentId(3), ".pdf", getExternalCacheDir());
                SDMLog.d(TAG, "onCreateDialog email:tmpfile:" + tmpFile.getAbsolutePath());
                // As with email, the temp file is kept until VM exit, because the viewer is
                // launched only after the download finishes.
                tmpFile.deleteOnExit();

                // download and launch
                DownloadDocument(new FileOutputStream(tmpFile), SAVE_OPTIONS_OPENIN, Uri.fromFile(tmpFile), null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        }
        default:
            break;
        }

    }

    @Override
    public void showLoadingIcon(boolean visible) {

        // Drives the nav bar's refresh animation as the web view reports loading state.
        ActionBarNav actionBarNav = (ActionBarNav) findViewById(R.id.actionbar_nav);

        if (visible) {
            actionBarNav.animateRefresh(true, 0);
        }
        if (!visible) {
            actionBarNav.animateRefresh(false, 0);
        }
    }

    @Override
    public void updateDocumentTitle(String title) {

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

        actionBar.setTitle(title);
    }

    @Override
    public void updateSoftKeyboardVisibility(boolean visible) {
        SDMLog.d(TAG, "updateSoftKeyboardVisibility visible:" + visible);
        // Showing targets the web view itself; hiding uses its window token.
        if (visible) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mWebViewClient, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWebViewClient.getWindowToken(), 0);
        }

    }

    @Override
    public void pageNotFound(final String url) {

        // No dialog is shown on an activity that is already finishing. The reload button retries
        // the same URL.
        if (!this.isFinishing()) {
            AlertDialog.Builder blder2 = new AlertDialog.Builder(this);
            blder2.setTitle(R.string.documentview_loadfail_title);
            blder2.setMessage(R.string.documentview_loadfail_body);
            blder2.setPositiveButton(R.string.reload_page, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mWebViewClient.loadUrl(url);
                }
            });
            blder2.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = blder2.create();
            dialog.show();
        }
    }

    /**
     * Both flags default to true, so until the web view reports otherwise these features count as
     * available.
     */
    private class DummyAction {
        private boolean mVisible = true;

        private boolean mEnabled = true;

        public void setVisible(boolean aVisible) {
            mVisible = aVisible;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void setEnabled(boolean aEnabled) {
            mEnabled = aEnabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }

    private class ZoomInAction extends ActionBar.AbstractAction {
        public ZoomInAction() {
            super(R.drawable.documentview_action_zoomin);
        }

        @Override
        public void performAction(View view) {
            // isOnline(false) still shows the offline toast but keeps the activity open, so the
            // page is not changed when there is no network.
            if (isOnline(false)) {
                mWebViewClient.zoomInPressed();
            }
        }
    }

    private class PageNextAction extends ActionBar.AbstractAction {
        public PageNextAction() {
            super(R.drawable.documentview_action_nextpage);
        }

        @Override
        public void performAction(View view) {
            if (isOnline(false)) {
                mWebViewClient.pageNextPressed();
            }
        }
    }

    private class PagePrevAction extends ActionBar.AbstractAction {
        public PagePrevAction() {
            super(R.drawable.documentview_action_prevpage);
        }

        @Override
        public void performAction(View view) {
            if (isOnline(false)) {
                mWebViewClient.pagePrevPressed();
            }
        }
    }

    private class ZoomOutAction extends ActionBar.AbstractAction {
        public ZoomOutAction() {
            super(R.drawable.documentview_action_zoomout);
        }

        @Override
        public void performAction(View view) {
            if (isOnline(false)) {
                mWebViewClient.zoomOutPressed();
            }
        }
    }

    private class ShowFieldsAction extends ActionBar.AbstractAction {
        public ShowFieldsAction() {
            super(R.drawable.documentview_action_showfields);
        }

        @Override
        public void performAction(View view) {
            if (isOnline(false)) {
                mWebViewClient.showFieldsDialogPressed();
            }
        }
    }

    private class FieldsHighlightAction extends ActionBar.AbstractAction {
        public FieldsHighlightAction() {
            super(R.drawable.documentview_action_fieldshighlight);
        }

        @Override
        public void performAction(View view) {
            if (isOnline(false)) {
                mWebViewClient.fieldHighlightPresssed();
            }
        }
    }

    private class SaveAndCloseAction extends ActionBar.AbstractAction {
        public SaveAndCloseAction() {
            super(R.drawable.documentview_action_save);
        }

        @Override
        public void performAction(View view) {
            // No connectivity check here; the options dialog opens first and each option checks
            // what it needs.
            saveAndClosePressed();
        }
    }

    private class InsertFieldAction extends ActionBar.AbstractAction {
        public InsertFieldAction() {
            super(R.drawable.documentview_action_insertfield);
        }

        @Override
        public void performAction(View view) {
            if (isOnline(false)) {
                mWebViewClient.insertFieldPresssed();
            }
        }
    }

    private class QuickHelpAction extends ActionBar.AbstractAction {
        public QuickHelpAction() {
            super(R.drawable.documentview_action_quickhelp);
        }

        @Override
        public void performAction(View view) {
            if (isOnline(false)) {
                mWebViewClient.quickHelpPresssed();
            }
        }
    }

    /**
     * Holds only the context it was built with.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }
    }

    /**
     * Shows an error toast when offline and tests against the stored SDWeb server.
     */
    public boolean isOnline(boolean exitOnError) {
        return isOnline(true, mDocInfo.getSignDocWebServer(), exitOnError);
    }

    /**
     * Connectivity comes from the active network's connected-or-connecting state; no active
     * network counts as offline. Example: in airplane mode netInfo is null, so the offline message
     * is toasted, the activity finishes if exitOnError is set, and false is returned.
     */
    public boolean isOnline(boolean showErrorMessage, String websever, boolean exitOnError) {
        boolean connected = false;

        String errorMsg = "";

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            connected = netInfo.isConnectedOrConnecting();
        }

        Resources res = getResources();

        if (!connected) {
            errorMsg = res.getString(R.string.offline_error_msg);
        }

        if (connected && (websever != null) && (websever.length() > 0)) {
            // the server itself is not probed, it is assumed reachable
            connected = true;

            if (!connected) {
                errorMsg = res.getString(R.string.signdocwebserver_not_available);
                errorMsg += (" " + websever);
            }
        }

        if (!connected && showErrorMessage) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        }

        if (!connected && exitOnError) {
            finishDocumentView(ReturnCode.RC_ERROR, getString(R.string.documentview_sdwebnotavailable), null, null);
        }

        return connected;
    }

    /**
     * Callback from DiscardWarning with the user's choice.
     */
    private interface IDiscardWarningListener {
        void warningResult(boolean bcont);
    }

    /**
     * Shows a non-cancelable yes/no dialog. Yes asks the web view to discard changes before
     * calling the listener with true; no calls it with false.
     */
    private class DiscardWarning {

        private IDiscardWarningListener mListen = null;

        void setListener(IDiscardWarningListener listen) {
            mListen = listen;
        }

        void show() {
            String title = getString(R.string.documentview_confirmcancel_title);
            String msg = getString(R.string.documentview_confirmcancel_msg);

            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(DocumentWebView.this);

            alertbuilder.setMessage(msg).setTitle(title).setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mWebViewClient.discardChanges();
                            if (mListen != null) {
                                mListen.warningResult(true);
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (mListen != null) {
                                mListen.warningResult(false);
                            }
                            dialog.dismiss();
                        }
                    });
            Dialog dialog = alertbuilder.create();
            dialog.show();
        }
    }

    /**
     * Handles only signdocmobile URIs whose host is x-callback-url. It returns true when it has
     * taken over navigation (external or internal URL, portal), and false for help, setConfig and
     * unknown paths, so the caller then loads the portal.
     */
    @Override
    public Boolean xCallbackhandler(Uri uri) {

        if ((uri.getScheme() != null) && (uri.getScheme().equals(SDM_SCHEMA)) && (uri.getHost() != null)
                && (uri.getHost().equals("x-callback-url"))) {

            // The document session is cleared for every x-callback URI, before the path is looked
            // at.
            SessionSettings.getInstance().clearDocSession();
            final String path = uri.getPath();

            // Any path containing "openURL" enters this branch, but only the exact paths
            // /openURLExternal and /openURLInternal act. Another such path with a url falls
            // through to return false.
            if (path.contains("openURL")) {
                String url = uri.getQueryParameter("url");
                if ((null != url) && (!url.isEmpty())) {
                    if (path.compareTo("/openURLExternal") == 0) {
                        // The URL opens in another app through ACTION_VIEW and this activity
                        // closes.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                        // exit if external url called
                        finish();

                        return true;

                    } else if (path.compareTo("/openURLInternal") == 0) {
                        // The flag tells onActivityResult not to jump to the portal after a
                        // purchase.
                        SessionSettings.getInstance().setOpenUrlInternalActive(true);
                        SDMLog.d(TAG, "openURLInternal url:" + url);

                        // apply an optional config link
                        String encodedConfigUrl = uri.getQueryParameter("config");
                        if ((null != encodedConfigUrl) && (!encodedConfigUrl.isEmpty())) {
                            // The optional config parameter is decoded, parsed into a bean and
                            // stored as the session profile. Any exception is only printed, so the
                            // URL still loads.
                            String configUrl = Uri.decode(encodedConfigUrl);
                            {
                                try {
                                    SDMLog.d(TAG, "openURLInternal configUrl:" + configUrl);
                                    SDMConfigBean bean = SDMConfigProfileHelper.marshallConfigBean(configUrl);

                                    if (null != bean) {

                                        SDMConfigProfile profile = SDMConfigProfile.readConfigLink(bean, configUrl);
                                        SessionSettings.getInstance().setConfigProfile(profile);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        mWebViewClient.loadUrl(url);
                        return true;
                    }
                } else {
                    SDMLog.i(TAG, "xCallbackhandler openURL url is null or empty:" + uri.toString());
                }
            } else {

                // Only /portal takes over navigation here, by running the home button path.
                if (path.compareTo("/portal") == 0) {
                    navButtonPresssed(ActionBarNav.Btn_Id.BTN_HOME);
                    return true;
                } else if (path.compareTo("/help") == 0) {
                    Intent helpIntent = new Intent(this, HelpActivity.class);
                    this.startActivity(helpIntent);
                    return false;
                } else if (path.compareTo("/setConfig") == 0) {

                    // The whole URI is handed to the preferences screen as a config link; its
                    // result is handled like any other preference result.
                    String settingUri = uri.toString();

                    Intent prefActivity = new Intent(this, SDMPreferences.class);
                    if (null != settingUri) {
                        prefActivity.putExtra(SDMPreferences.SDM_CONFIGLINK_PREF, settingUri);
                    }
                    startActivityForResult(prefActivity, SDMPreferences.PREFERENCE_ACTIVITY_REQUEST);
                    return false;
                }
                else {
                    SDMLog.i(TAG, "xCallbackhandler uknown uri:" + uri.toString());
                }
            }
        }
        return false;
    }

    @Override
    public void webviewContentResized() {

    }

    /**
     * Turns a message's what code into a dialog id for showDialog on the stored activity.
     */
    static class IncomingHandler extends Handler {
        final Activity mAct;
        IncomingHandler(final Activity act) {
            mAct = act;
        }
        @Override
        public void handleMessage(Message msg) {
            mAct.showDialog(msg.what);
        }
    }

    /**
     * Calls SDMPreferences.setProProfile on every call, whatever it returns. It returns true only
     * for a non-empty purchase id different from the stored one, and commit writes that id
     * synchronously. Example: stored "" and id "A" returns true and stores "A"; the next call with
     * "A" returns false.
     */
    private boolean checkExpiresDialog(ItemPurchased pi) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SDMPreferences.setProProfile(this);

        if ((pi != null) && (pi.getPurchaseId() != null)) {

            String lastExpired = pi.getPurchaseId();
            String lastShown = prefs.getString(PREF_LAST_EXPIRED, "");

            if ((lastExpired != null) && (!lastExpired.isEmpty()) && (lastExpired.compareTo(lastShown) != 0)) {
                // set last shown so does not reappear on relaunch
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREF_LAST_EXPIRED, lastExpired);
                editor.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * "cancel" finishes with RC_CANCEL, and a non-empty reference id loads that document on the
     * web view. A null or empty id shows the error and finishes with RC_ERROR.
     */
    @Override
    public void DocumentUploadDone(String webserver, String docRefID, String errorMsg) {
        SDMLog.i(TAG, "DocumentUploadDone docRefID:" + docRefID);

        if ((docRefID != null) && (docRefID.compareTo("cancel") == 0)) {
            finishDocumentView(ReturnCode.RC_CANCEL, "", null, null);
        } else if ((docRefID != null) && (docRefID.length() > 0)) {
            mWebViewClient.loadDocByRefId(webserver, docRefID, mDocInfo);
        } else {
            Toast.makeText(this, getString(R.string.documentview_erroroccured) + errorMsg, Toast.LENGTH_LONG).show();
            finishDocumentView(ReturnCode.RC_ERROR, errorMsg, null, null);
        }
    }

    /**
     * The cookie for the web view's current URL carries the session to the download request. The
     * destination, temp URI and final path travel in the parameters and come back unchanged in
     * DocumentDownloadDone.
     */
    private void DownloadDocument(final OutputStream os, final int destination, final Uri uri, final String finalDest) {
        DocumentDownloadAsyncTask downloader = new DocumentDownloadAsyncTask(this, this);

        // get cookies for session credentials
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie can be null when none is set for the current URL.
        String cookie = cookieManager.getCookie(mWebViewClient.getUrl());

        DownloadParams params = new DownloadParams(mWebViewClient.getDownloadUrl(), cookie, os, destination, uri, finalDest);
        downloader.execute(params);
    }

    @Override
    public void DocumentDownloadDone(int rc, OutputStream os, String error, final int destination, final Uri uri, final String filePath) {

        // rc 0 means success. Email and print use the temp file where it is, open-in passes it to
        // a viewer, and save and save-as move it to the target path.
        if (rc == 0) {
            if (SAVE_OPTIONS_EMAIL == destination) {

                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(uri);

                CommonHelper.email(this, "", "",
                        getString(R.string.documentview_sendemail_subject) + " " + mWebViewClient.getDocumentId(),
                        getString(R.string.documentview_sendemail_body), uris);
            } else if (SAVE_OPTIONS_OPENIN == destination) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");

                List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
                // The viewer starts only if at least one installed activity handles the PDF
                // intent; otherwise nothing happens.
                boolean isIntentSafe = activities.size() > 0;

                if (isIntentSafe) {
                    startActivity(intent);
                }

            }
            else if ((SAVE_OPTIONS_SAVE == destination) || (SAVE_OPTIONS_SAVE_AS == destination)) {
                // move the temp file to the target path
                if (filePath != null && filePath.length() > 0) {

                    try {
                        // The URI came from Uri.fromFile, so going through java.net.URI turns it
                        // back into a File.
                        File newFile = new File(new URI(uri.toString()));
                        File targetFile = new File(filePath);

                        // An existing target is deleted first; if that fails the move is not
                        // attempted and an error toast is shown.
                        if (targetFile.exists() && (false == targetFile.delete())) {
                            Toast.makeText(this, R.string.documentview_cannotsavefile, Toast.LENGTH_LONG).show();
                        } else if (newFile.renameTo(targetFile)) {
                            newFile.delete();
                            Toast.makeText(this, R.string.documentview_document_saved, Toast.LENGTH_LONG).show();
                        } else {
                            // the downloaded temp file is not deleted here
                            Toast.makeText(this, R.string.documentview_cannotsavefile, Toast.LENGTH_LONG).show();
                        }

                    } catch (URISyntaxException e) {
                        SDMLog.printStackTrace(e);
                    }
                } else {
                    SDMLog.e(TAG, "DocumentDownloadDone error target string empty or null");
                }

            } else if (SAVE_OPTIONS_PRINT == destination) {
                // Create PrintDialogActivity Intent
                Intent printIntent = new Intent(this, PrintDialogActivity.class);

                printIntent.setDataAndType(uri, "application/pdf");
                printIntent.putExtra("title", mWebViewClient.getDocumentId());

                // Start Print Dialog Activity
                startActivity(printIntent);
            }
        } else {
            // On failure the error is toasted and the temp file is deleted for save, save-as,
            // email and print; open-in has no case here.
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();

            // cleanup file in case of error
            if (((SAVE_OPTIONS_SAVE == destination) || (SAVE_OPTIONS_SAVE_AS == destination) || (SAVE_OPTIONS_EMAIL == destination) || (SAVE_OPTIONS_PRINT == destination))
                    && (uri != null)) {
                try {
                    File deFile = new File(new URI(uri.toString()));
                    deFile.delete();
                } catch (URISyntaxException e) {
                    SDMLog.printStackTrace(e);
                }
            }

        }

    }

    /**
     * Needs the external cache directory. It writes system_info.txt with the session, device id,
     * version, profile URLs and Build fields, adds a log file if one exists, and opens a mail
     * draft. Without the cache it only shows a toast.
     */
    public void reportErrorPressed() {

        if (getExternalCacheDir() != null) {

            SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(this);

            String infofilePath = getExternalCacheDir().getAbsolutePath() + "/system_info.txt";
            File infoFile = new File(infofilePath);

            String attachbody = "SessionID: " + mWebViewClient.getSessionId();
            attachbody += "\ndeviceID: " + DeviceIDHelper.getDeviceID(this);

            PackageInfo versionInfo = CommonHelper.getPackageInfo(this);
            attachbody += "\n versionCode:" + versionInfo.versionCode;
            attachbody += "\n versionName:" + versionInfo.versionName;
            attachbody += "\n\n AppTitle:" + profile.getAppTitle();
            attachbody += "\n PortalUrl:" + profile.getPortalUrl();
            attachbody += "\n SDWUrl:" + profile.getSDWebUrl();

            attachbody += "\n SDWebDms:" + profile.getSDWebDms();
            if (null != profile.getUpdateUrl()) {
                attachbody += "\n ApkUpdateUrl:" + profile.getUpdateUrl();
            }
            if (null != profile.getConfigExpires()) {
                attachbody += "\n ConfigExpires:" + profile.getConfigExpires();
            }

            attachbody += "\n\nSystem Information:";
            attachbody += "\n VERSION.RELEASE:" + Build.VERSION.RELEASE;
            attachbody += "\n VERSION.SDK_INT:" + Build.VERSION.SDK_INT;
            attachbody += "\n VERSION.CODENAME:" + Build.VERSION.CODENAME;
            attachbody += "\n VERSION.INCREMENTAL:" + Build.VERSION.INCREMENTAL;

            attachbody += "\n";
            attachbody += "\n MANUFACTURER:" + Build.MANUFACTURER;
            attachbody += "\n MODEL:" + Build.MODEL;
            attachbody += "\n DEVICE:" + Build.DEVICE;
            attachbody += "\n PRODUCT:" + Build.PRODUCT;
            attachbody += "\n ID:" + Build.ID;
            attachbody += "\n BOARD:" + Build.BOARD;
            attachbody += "\n BOOTLOADER:" + Build.BOOTLOADER;
            attachbody += "\n CPU_SUPPORTED_ABIS:" + Arrays.toString(Build.SUPPORTED_ABIS);
            attachbody += "\n FINGERPRINT:" + Build.FINGERPRINT;
            attachbody += "\n HARDWARE:" + Build.HARDWARE;
            attachbody += "\n TAGS:" + Build.TAGS;
            attachbody += "\n TIME:" + Build.TIME;
            attachbody += "\n TYPE:" + Build.TYPE;
            attachbody += "\n USER:" + Build.USER;

            FileOutputStream os;
            try {
                // Any failure to write is only logged; the mail still attaches the info file URI.
                os = new FileOutputStream(infoFile);
                os.write(attachbody.getBytes());
                os.close();
            } catch (FileNotFoundException e) {
                SDMLog.printStackTrace(e);
            } catch (IOException e) {
                SDMLog.printStackTrace(e);
            }

            File logFile;

            // Debug builds dump the current logcat buffer into logcat.txt; other builds attach the
            // app's own SDMLog file.
            if (TargetHelper.isDebug(this)) {
                String logfilePath = getExternalCacheDir().getAbsolutePath() + "/logcat.txt";

                logFile = new File(logfilePath);
                try {
                    // "logcat -d" prints the buffer and exits, so readLine reaches the end. An
                    // IOException is ignored, leaving the file partial or missing, which the
                    // exists check below handles.
                    Process process = Runtime.getRuntime().exec("logcat -d");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    FileOutputStream fos = new FileOutputStream(logFile);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        fos.write(line.getBytes());
                        fos.write('\n');
                    }
                    fos.close();
                } catch (IOException e) {
                }
            } else {
                // production version
                logFile = new File(SDMLog.getLogfilepath());
            }

            String body = getString(R.string.documentview_mailbody);

            ArrayList<Uri> uris = new ArrayList<Uri>();

            uris.add(Uri.fromFile(infoFile));

            // The log is attached only if the file exists, so a failed dump or an absent log file
            // leaves just the info file.
            if (logFile.exists()) {
                uris.add(Uri.fromFile(logFile));
            }

            // Fixed recipient and subject; the body text comes from resources.
            CommonHelper.email(this, "error-reports@support.example", "", "SignDocMobile:Android Error report", body, uris);

        } else {
            Toast.makeText(this, R.string.documentview_error_storagenotavailable, Toast.LENGTH_LONG).show();
        }

    }
}
