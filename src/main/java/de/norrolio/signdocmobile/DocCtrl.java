/*
 * Package-private contract for a document controller. It covers title, soft keyboard, toolbar and
 * loading-indicator updates, signature and image capture requests, save-and-close and discard
 * confirmation. ToolbarItem names each entry that updateToolbarItem can show or enable and that
 * toolbarItemTriggered reports.
 */
package de.norrolio.signdocmobile;

import android.net.Uri;

interface DocCtrl {
	public enum ToolbarItem {
		ZoomInAction,
		ZoomOutAction,
		ShowFieldsAction,
		PagePrevAction,
		PageNextAction,
		InsertFieldAction,
		Toolbar,
		DownloadDocumentAction,
		EmailAction,
		PrintAction,
		SDWebArchiveAction,
		FieldHighLight,
		QuickHelpAction,
		OpenInAction
		};
		
	void updateDocumentTitle(String string);
		
	Boolean xCallbackhandler(Uri resultUri);

	void updateSoftKeyboardVisibility(boolean visible);

	void showLoadingIcon(boolean dlshow);

	void updateToolbarVisiblity(boolean b);

	void onSaveAndClose();

	void captureSignature(String actionOnSuccess);

	/**
	 * Note the argument order: the maximum height comes before the maximum width.
	 */
	void captureImage(String actionOnSuccess, int max_height, int max_width, String actionOnError);

	void pageNotFound(String javaScriptVar);

	void webviewContentResized();

	void updateToolbarItem(ToolbarItem item, Boolean visible, Boolean enabled);

	void toolbarItemTriggered(ToolbarItem item);

	void discardChangesConfirmed();
}
