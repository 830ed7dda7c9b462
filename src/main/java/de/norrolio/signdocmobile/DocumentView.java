/*
 * Activity that displays one document under an action bar and keeps track of the current page.
 * onCreate sets the layout, and initView adds the bar actions, hides the bar and takes the title
 * from the launching intent's data URI. An sdwtemplate URI gives a template title; any other URI
 * is read as a local file whose bytes go into mDocInfo. nextPage and previousPage move
 * mCurrentPage within the page count of mDocInfo and show a short position toast. The fields
 * action opens DocumentFieldsDlg over mDocInfo.mFields with this activity as listener, back asks
 * for confirmation through a managed dialog, and captureImage starts the camera with a MediaStore
 * output URI.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DocumentView extends Activity implements DocumentFieldsDlg.DocumentFieldsDlgListener
{
    /**
     * Request code passed with the camera intent in captureImage.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1337;
	private static final String TAG = "DocumentView";
    
    //--------------------------------------------------------------------------
	// Members
    //--------------------------------------------------------------------------	
    DocumentInfo mDocInfo = null;
    /**
     * Pages are 1-based and looked up with the same number through getPage.
     */
    int mCurrentPage = 1;
    /**
     * Kept so each new page toast cancels the previous one and onStop can cancel the last.
     */
    Toast mPageMsg = null;
    Boolean mModified = false;
    Uri mImageUri = null;
    String mFieldID = null;
    
    //--------------------------------------------------------------------------
	// Class constructor
    //--------------------------------------------------------------------------
	public DocumentView()
	{
		super();
		// Each activity instance starts with an empty DocumentInfo that initView may fill with
		// file bytes.
		mDocInfo = new DocumentInfo();
		mCurrentPage = 1;
	}
	
    /**
     * Each action wraps one icon; initView adds them to the bar in this order.
     */
    private ActionBar.AbstractAction mPagePrevAction	= new PagePrevAction();
    private ActionBar.AbstractAction mPageNextAction	= new PageNextAction();
    private ActionBar.AbstractAction mZoomOutAction		= new ZoomOutAction();
    private ActionBar.AbstractAction mZoomInAction		= new ZoomInAction();
    private ActionBar.AbstractAction mShowFieldsAction	= new ShowFieldsAction();
    private ActionBar.AbstractAction mSaveAndCloseAction= new SaveAndCloseAction();
    private ActionBar.AbstractAction mDiscardAction		= new DiscardAction();
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documentview);
        initView();
    }
    
    // Initialize the UI with the document
    private void initView()
    {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

        actionBar.addAction(mPagePrevAction);
        actionBar.addAction(mPageNextAction);
        actionBar.addAction(mZoomOutAction);
        actionBar.addAction(mZoomInAction);
        actionBar.addAction(mShowFieldsAction);
        actionBar.addAction(mSaveAndCloseAction);
        actionBar.addAction(mDiscardAction);
        
        // The bar is hidden right after its actions are added, so they cannot be reached until it
        // is shown again.
        actionBar.setVisibility(View.GONE);
        
        // The title stays empty when the intent carries no data URI.
        String title = new String();
		if (getIntent().getData() != null)
		{
			Uri uri = getIntent().getData();
			// The scheme is checked for null first because URIs without one return null. A missing
			// templateID parameter yields the text Template:null.
			if(uri.getScheme() != null && uri.getScheme().equals("sdwtemplate"))
			{
				title = "Template:" + uri.getQueryParameter("templateID"); 
			}
			else
			{
				// Every other URI is treated as a local file path; the title is the file's name
				// even when it cannot be read.
				File f = new File(uri.getPath());
				SDMLog.d(TAG, "initView src file:" + uri.getPath());
				title = f.getName();
				if(f.isFile() && f.canRead())
				{
					try 
					{
						FileInputStream fin = new FileInputStream(f);
						// The buffer is sized from the file length and readFully fills it exactly;
						// storing the bytes makes mDocInfo.isLocalSrc return true.
						byte[] data = new byte[(int)f.length()];
						new DataInputStream(fin).readFully(data);
						fin.close();
						mDocInfo.setBytes(data);
	    			}
					catch (IOException e)
					{
						SDMLog.printStackTrace(e);
					}
				}
				else
				{
					// An unreadable or missing file is only logged, leaving mDocInfo without
					// document bytes.
					SDMLog.e(TAG, "initView file not found:" + uri.getPath());
				}
			}
		}
        
        actionBar.setTitle(title);
        int orientation = getResources().getConfiguration().orientation;
    }
    
	@Override
	protected void onStop()
	{
		super.onStop();
		if(mPageMsg != null)
		{
			// Cancelling here keeps the page toast from lingering after the activity leaves the
			// screen.
			mPageMsg.cancel();
		}
	}    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.documentview_menu, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        // Returning true marks the report-error item as handled.
	        case R.id.documentview_report_error:
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	} 
	
	
	// Exit dialog id
	static final int DIALOG_CONFIRM_EXIT_ID = 10;

	//--------------------------------------------------------------------------
	// onCreateDialog
	//--------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) 
	{	
		// showDialog calls this once per id and then reuses the dialog. The exit dialog cannot be
		// dismissed with back, so the user must answer, and No just cancels it. Unknown ids return
		// null.
		Dialog dialog = null;
		switch (id) 
		{
	        case DIALOG_CONFIRM_EXIT_ID:
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(R.string.documentview_confirmexit)
		               .setCancelable(false)
		               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		               {
		                   public void onClick(DialogInterface dialog, int id) 
		                   {
		                   }
		               })
		               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
		               {
		                   public void onClick(DialogInterface dialog, int id) 
		                   {
		                        dialog.cancel();
		                   }
		               });
		        dialog = builder.create();
	        	break;
	        default:
	            dialog = null;
	    }
	    return dialog;
	}
	
	/**
	 * Back never finishes the activity directly because super is not called; it only opens the
	 * exit confirmation.
	 */
	@Override
	public void onBackPressed() 
	{
		// Display exit documentview dialog
		showDialog(DIALOG_CONFIRM_EXIT_ID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only signature capture results are examined, and a missing result Intent is just logged.
		if(SignatureCapture.SC_SIGNATURE_CAPTURE_REQEST == requestCode)
		{
			if(data == null)
			{
				SDMLog.e(TAG, "onActivityResult Intent NULL");
			}
		}
	}	
	
    private void discardChangesPressed()
    {
    }
    
    public void onDiscardChanges()
    {
    }
    
    private void saveAndClosePressed()
    {
    }
    
    public void onSaveAndClose()
    {
    }
    
    public void onSaveDocument()
    {
    }    
    
    //--------------------------------------------------------------------------
	// ShowFields Button pressed
    //--------------------------------------------------------------------------
    private void showFieldsDialogPressed()
    {
        // A new dialog is built on every tap, so its rows always reflect the current mFields; with
        // no fields both tabs are empty.
        DocumentFieldsDlg customizeDialog = new DocumentFieldsDlg(this);
        customizeDialog.updateSignatureFields(mDocInfo.mFields, this);
        customizeDialog.show();
    }
    
    @Override
    public void onFieldsDlgClicked(DocumentFieldViewInfo aFieldViewInfo) 
    {
	      // Runs before the dialog cancels itself.
	      Toast.makeText(this, "Fields Dialog " + aFieldViewInfo.mFieldInfo.getDisplayName() + " clicked", Toast.LENGTH_SHORT).show();
    }
    
    //--------------------------------------------------------------------------
	// Capture image for a signature field
    //--------------------------------------------------------------------------
    public void captureImage(String fieldID) 
    {
        // create Intent to take a picture and return control to the calling application
        String fileName = "document_image_capture.jpg";
        // An empty MediaStore entry is inserted first so its URI can be given to the camera as
        // EXTRA_OUTPUT, and mImageUri keeps that URI. The field id goes along as an extra under
        // the SignatureCapture key.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        mImageUri = getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(SignatureCapture.SC_SIGNATURE_FIELDID, fieldID);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // start the image capture Intent
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    
    //--------------------------------------------------------------------------
	// Next page
    //--------------------------------------------------------------------------
	public void nextPage()
	{
		// Stops at the page count, so nothing happens with a count of 0 or on the last page. The
		// log line requires a page registered under the new number through addPage.
		if(mCurrentPage < mDocInfo.getNumberPages())
		{
			mCurrentPage++;
			showPageNumberMsg(mCurrentPage, mDocInfo.getNumberPages());
	       SDMLog.d(TAG, "nextPage new url:" + mDocInfo.getPage(mCurrentPage).mHRef);
		}
	}

	//--------------------------------------------------------------------------
	// Previous page
    //--------------------------------------------------------------------------
	public void previousPage()
	{
		// Page 1 is the lower bound; the same page registration is required as in nextPage.
		if(mCurrentPage > 1)
		{
			mCurrentPage--;
			showPageNumberMsg(mCurrentPage, mDocInfo.getNumberPages());
			SDMLog.d(TAG, "previousPage new url" + mDocInfo.getPage(mCurrentPage).mHRef);
		}
	}
    
    //--------------------------------------------------------------------------
    // Show page number
    //--------------------------------------------------------------------------
	public void showPageNumberMsg(int i, int total)
	{
		// Example: page 2 of 5 shows "2/5" at the top right, offset 80 pixels down. The previous
		// toast is cancelled first so messages do not queue up.
		if(mPageMsg != null)
		{
			mPageMsg.cancel();
		}
        mPageMsg = Toast.makeText(this, String.valueOf(i) + "/" + total , Toast.LENGTH_SHORT);
        mPageMsg.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 80);
        mPageMsg.show();
	}
	
	//--------------------------------------------------------------------------
	// Holds the context for JavaScript callbacks
    //--------------------------------------------------------------------------
	public class JavaScriptInterface
	{
		Context mContext;
		
		JavaScriptInterface(Context c) 
		{
		    mContext = c;
		}   
	}
	
    //Listeners for ToolBar actions ------------------------------------------------------------------------
    private class PagePrevAction extends ActionBar.AbstractAction 
    {
        /**
         * Each action passes its icon to ActionBar.AbstractAction, whose performAction is the tap
         * callback.
         */
        public PagePrevAction() 
        {
        	super(R.drawable.previous_32x32);
        }
   
        @Override
        
        public void performAction(View view) 
        {
        }
    } 

    private class PageNextAction extends ActionBar.AbstractAction 
    {
        public PageNextAction() 
        {
        	super(R.drawable.next_32x32);
        }
   
        @Override
        
        public void performAction(View view) 
        {
        }
    }     
    
    private class ZoomOutAction extends ActionBar.AbstractAction 
    {
        public ZoomOutAction() 
        {
        	super(R.drawable.zoomo_32x32);
        }
   
        @Override
        public void performAction(View view) 
        {
        }
    }  
 
    private class ZoomInAction extends ActionBar.AbstractAction 
    {
        public ZoomInAction() 
        {
        	super(R.drawable.zoomi_32x32);
        }
   
        @Override
        public void performAction(View view) 
        {
        }
    }
    
    private class ShowFieldsAction extends ActionBar.AbstractAction 
    {
        public ShowFieldsAction() 
        {
        	super(R.drawable.mortgage_32x32);
        }
   
        @Override
        public void performAction(View view) 
        {
        	// Opens the fields dialog for the current document.
        	showFieldsDialogPressed();
        }
    }
    
    private class SaveAndCloseAction extends ActionBar.AbstractAction 
    {
        public SaveAndCloseAction() 
        {
        	super(R.drawable.exportdata_32x32);
        }
   
        @Override
        public void performAction(View view) 
        {
        	saveAndClosePressed();
        }
    }
    
    private class DiscardAction extends ActionBar.AbstractAction 
    {
        public DiscardAction() 
        {
        	super(R.drawable.cancl_32x32);
        }
   
        @Override
        public void performAction(View view) 
        {
        	discardChangesPressed();
        }
    }
}
