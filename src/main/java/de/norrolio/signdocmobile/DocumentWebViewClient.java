package de.norrolio.signdocmobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.foundations.TabletTraceCollection;
import de.norrolio.signdocmobile.utils.SDMLog;

import org.json.JSONObject;

/**
 * The web view of the document screen. It loads the portal and the signing web server's document
 * pages, hands every signdocmobile: link and page event to the DocCtrl, and calls the page's
 * script object "sdm" for what the app asks of the page.
 * <p>
 * The page reports to the app through the JavaScript interface "SDMobile" (see PageInterface).
 */
public class DocumentWebViewClient extends WebView {
	private static final String TAG = "DocumentWebViewClient";

	/** name under which the page finds the app's interface */
	public static final String JS_INTERFACE = "SDMobile";

	public DocCtrl mDocCtrl = null;

	private String mDeviceID = null;
	private String mSessionId = null;
	private String mDownloadUrl = null;
	private String mDocumentId = null;
	private String mSignatureFormat = null;

	@SuppressLint("SetJavaScriptEnabled")
	public DocumentWebViewClient(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new PageClient());
		addJavascriptInterface(new PageInterface(), JS_INTERFACE);
	}

	public void setDeviceID(String deviceID) {
		mDeviceID = deviceID;
	}

	/** A document session is open while the page has reported its session id. */
	public boolean isSDWebActive() {
		return mSessionId != null;
	}

	public void loadDocPortal(String url) {
		clearSession();
		loadUrl(url);
	}

	/**
	 * Loads a document given by its URL, relative to the web server unless absolute.
	 */
	public void loadDocUrl(DocumentInfo docInfo, String server) {
		String url = docInfo.getDocURL();
		if (!url.contains("://")) {
			url = server + url;
		}
		clearSession();
		loadUrl(addParams(url, docInfo));
	}

	/**
	 * Loads the web server's page of an uploaded document.
	 */
	public void loadDocByRefId(String server, String refId, DocumentInfo docInfo) {
		clearSession();
		loadUrl(addParams(server + "/mobile/document?ref_id=" + Uri.encode(refId), docInfo));
	}

	private String addParams(String url, DocumentInfo docInfo) {
		url += docInfo.getSDWebCmdsString(!url.contains("?"));
		url += docInfo.getSDWebDmsString(!url.contains("?"));
		if (mDeviceID != null) {
			url += (url.contains("?") ? "&" : "?") + "device_id=" + Uri.encode(mDeviceID);
		}
		return url;
	}

	private void clearSession() {
		mSessionId = null;
		mDownloadUrl = null;
		mDocumentId = null;
		mSignatureFormat = null;
	}

	public void discardChanges() {
		if (isSDWebActive()) {
			clearSession();
			callPage("discardChanges");
		}
	}

	public void saveAndClose() {
		callPage("saveAndClose");
	}

	public void captureSignatureDone(String fieldId, boolean ok, byte[] data) {
		callPage("captureSignatureDone", fieldId, ok, encode(data));
	}

	/**
	 * @param kind "B" for signature data in format B, "image" for a picture
	 */
	public void captureDone(String fieldId, boolean ok, String kind, byte[] data) {
		callPage("captureDone", fieldId, ok, kind, encode(data));
	}

	private static String encode(byte[] data) {
		return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** The format the page asks signatures in: "ISO" or format B. */
	public TabletTraceCollection.BinaryFormat getSignatureFormat() {
		if ("ISO".equalsIgnoreCase(mSignatureFormat)) {
			return TabletTraceCollection.BinaryFormat.ISO_FOMAT;
		}
		return TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_B;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public String getDocumentId() {
		return mDocumentId;
	}

	/**
	 * The document id padded with '_' to at least minLength characters, "doc" when there is none.
	 */
	public String getDocumentId(int minLength) {
		StringBuilder id = new StringBuilder(mDocumentId == null || mDocumentId.isEmpty() ? "doc" : mDocumentId);
		while (id.length() < minLength) {
			id.append('_');
		}
		return id.toString();
	}

	public void screenOrientationsChanged(String orientation, int width, int height) {
		callPage("orientationChanged", orientation, width, height);
	}

	public void zoomInPressed() {
		callPage("zoomIn");
	}

	public void zoomOutPressed() {
		callPage("zoomOut");
	}

	public void pageNextPressed() {
		callPage("pageNext");
	}

	public void pagePrevPressed() {
		callPage("pagePrev");
	}

	public void showFieldsDialogPressed() {
		callPage("showFields");
	}

	public void fieldHighlightPresssed() {
		callPage("highlightFields");
	}

	public void insertFieldPresssed() {
		callPage("insertField");
	}

	public void quickHelpPresssed() {
		callPage("quickHelp");
	}

	/**
	 * Calls sdm.function(args) in the page, if the page has it. Strings are passed as quoted
	 * JavaScript strings, everything else as it prints.
	 */
	private void callPage(String function, Object... args) {
		StringBuilder js = new StringBuilder("if(window.sdm&&sdm." + function + ")sdm." + function + "(");
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				js.append(',');
			}
			js.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
		}
		js.append(");");
		SDMLog.d(TAG, "callPage " + function);
		evaluateJavascript(js.toString(), null);
	}

	private static Boolean toBoolean(String value) {
		return (value == null || value.isEmpty()) ? null : Boolean.valueOf(value);
	}

	private class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			if (DocumentWebView.SDM_SCHEMA.equals(uri.getScheme())) {
				mDocCtrl.xCallbackhandler(uri);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mDocCtrl.showLoadingIcon(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mDocCtrl.showLoadingIcon(false);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (request.isForMainFrame()) {
				SDMLog.e(TAG, "onReceivedError " + error.getDescription() + " " + request.getUrl());
				mDocCtrl.showLoadingIcon(false);
				mDocCtrl.pageNotFound(request.getUrl().toString());
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (SDMConfigProfileHelper.getInst().getActiveProfile(getContext()).getIgnoreSSLvalidity()) {
				handler.proceed();
			} else {
				handler.cancel();
				Toast.makeText(getContext(), R.string.documentview_sslerror, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * What the page reports. The page calls these on the JavaScript thread; each is handed on to
	 * the UI thread.
	 */
	public class PageInterface {
		@JavascriptInterface
		public void setSession(final String sessionId, final String documentId, final String downloadUrl,
				final String signatureFormat) {
			post(new Runnable() {
				public void run() {
					mSessionId = sessionId;
					mDocumentId = documentId;
					mDownloadUrl = downloadUrl;
					mSignatureFormat = signatureFormat;
				}
			});
		}

		@JavascriptInterface
		public void setTitle(final String title) {
			post(new Runnable() {
				public void run() {
					mDocCtrl.updateDocumentTitle(title);
				}
			});
		}

		@JavascriptInterface
		public void setToolbarVisible(final boolean visible) {
			post(new Runnable() {
				public void run() {
					mDocCtrl.updateToolbarVisiblity(visible);
				}
			});
		}

		/**
		 * @param item the name of a DocCtrl.ToolbarItem
		 * @param visible "true", "false" or "" to keep it
		 * @param enabled "true", "false" or "" to keep it
		 */
		@JavascriptInterface
		public void updateToolbarItem(final String item, final String visible, final String enabled) {
			post(new Runnable() {
				public void run() {
					mDocCtrl.updateToolbarItem(DocCtrl.ToolbarItem.valueOf(item), toBoolean(visible), toBoolean(enabled));
				}
			});
		}

		@JavascriptInterface
		public void toolbarItemTriggered(final String item) {
			post(new Runnable() {
				public void run() {
					mDocCtrl.toolbarItemTriggered(DocCtrl.ToolbarItem.valueOf(item));
				}
			});
		}

		@JavascriptInterface
		public void captureSignature(final String fieldId) {
			post(new Runnable() {
				public void run() {
					mDocCtrl.captureSignature(fieldId);
				}
			});
		}

		@JavascriptInterface
		public void captureImage(final String fieldId, final int maxWidth, final int maxHeight, final String format) {
			post(new Runnable() {
				public void run() {
					mDocCtrl.captureImage(fieldId, maxWidth, maxHeight, format);
				}
			});
		}

		@JavascriptInterface
		public void saveAndClose() {
			post(new Runnable() {
				public void run() {
					clearSession();
					mDocCtrl.onSaveAndClose();
				}
			});
		}

		@JavascriptInterface
		public void discardChangesConfirmed() {
			post(new Runnable() {
				public void run() {
					mDocCtrl.discardChangesConfirmed();
				}
			});
		}

		@JavascriptInterface
		public void contentResized() {
			post(new Runnable() {
				public void run() {
					mDocCtrl.webviewContentResized();
				}
			});
		}

		@JavascriptInterface
		public void keyboardVisible(final boolean visible) {
			post(new Runnable() {
				public void run() {
					mDocCtrl.updateSoftKeyboardVisibility(visible);
				}
			});
		}
	}
}
