/*
 * Opens the system print dialog as soon as the activity is created, and finishes the activity when
 * the adapter's onFinish is called. On every layout the adapter reports one document. On write it
 * copies the intent's content URI byte for byte into the print destination, so that content must
 * already be a PDF. The requested pages are ignored, and all pages are reported as written.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints the PDF given as the intent's data through Android's print service. The extra "title"
 * names the print job.
 */
public class PrintDialogActivity extends Activity {
	private static final String TAG = "PrintDialogActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// Without a title the app name is used, so the job name and the file name built in
		// onLayout are never null.
		final String jobName = title != null ? title : getString(R.string.app_name);
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		printManager.print(jobName, new PrintDocumentAdapter() {
			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
					CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
				// true marks the layout as changed on each call, so the framework asks for a new
				// write every time.
				callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName + ".pdf")
						.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal, WriteResultCallback callback) {
				try {
					InputStream in = getContentResolver().openInputStream(getIntent().getData());
					OutputStream out = new FileOutputStream(destination.getFileDescriptor());
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.close();
					callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
				} catch (IOException e) {
					SDMLog.printStackTrace(e);
					callback.onWriteFailed(e.getMessage());
				}
			}

			@Override
			public void onFinish() {
				finish();
			}
		}, null);
	}
}
