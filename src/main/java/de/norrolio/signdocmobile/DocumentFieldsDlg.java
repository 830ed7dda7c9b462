/*
 * Shows the document's signature fields in a two-tab dialog, unsigned fields in the first tab and
 * signed ones in the second. The constructor builds the tabs, so it must run before
 * updateSignatureFields, which looks up the same tab containers and adds one DocumentFieldViewInfo
 * row per field. Tapping a row hands that row to the listener stored on it and then cancels the
 * dialog.
 */
package de.norrolio.signdocmobile;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Iterator;

public class DocumentFieldsDlg extends Dialog implements View.OnClickListener 
{
	Button			addSignatureButton	= null;
	Button			clearSignatureButton = null;
	
	// Events
	public interface DocumentFieldsDlgListener
	{
		/**
		 * Receives the tapped row; the dialog cancels itself right after this returns.
		 */
		public void onFieldsDlgClicked(DocumentFieldViewInfo aFieldViewInfo);
	}

	/**
	 * Constructor. Builds the dialog with one tab for unsigned and one tab
	 * for signed fields.
	 */
	public DocumentFieldsDlg(Context context) 
	{
		super(context);
	    /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /** Dialog layout */
        setContentView(R.layout.documentview_fieldsdlg);
        
        TabHost tabHost =  (TabHost) findViewById(R.id.tabhost);
        // setup() is required before addTab when the TabHost is found by id rather than hosted by
        // a TabActivity.
        tabHost.setup();

        //-- Tab1: Unsigned fields --------------------------------------------
        TabHost.TabSpec spec1=tabHost.newTabSpec("tab1");
        spec1.setContent(R.id.tab1);                //Tab-Content
        spec1.setIndicator("Unsigned");         //Tab-Label
        tabHost.addTab(spec1);
        
        //-- Tab2: Signed Fields  ---------------------------------------------
        TabHost.TabSpec spec2=tabHost.newTabSpec("tab2");
        spec2.setContent(R.id.tab2);           
        spec2.setIndicator("Signed");
        tabHost.addTab(spec2);
	}
	
	/**
	 * Rows are appended, not replaced, so calling this twice lists every field twice.
	 */
	public void updateSignatureFields(ArrayList<DocumentFieldInfo> aFields, 
										DocumentFieldsDlgListener aListener)
	{
		LinearLayout uSignLayout = (LinearLayout) findViewById(R.id.tab1);
		LinearLayout sSignLayout = (LinearLayout) findViewById(R.id.tab2);
		
		for (Iterator<DocumentFieldInfo> iterator = aFields.iterator(); iterator.hasNext();) 
		{
			DocumentFieldInfo fld = iterator.next();
			DocumentFieldViewInfo fvi = new DocumentFieldViewInfo(getContext(), null);
			fvi.setFieldInfo(fld);
			if(fld.mSigned)
				sSignLayout.addView(fvi);
			else
				uSignLayout.addView(fvi);
			// The listener is kept on each row because onClick only gets the view and reads the
			// listener from it.
			fvi.mListener = aListener;
			fvi.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) 
	{
		if(v instanceof DocumentFieldViewInfo)
		{
			DocumentFieldViewInfo dfvi = (DocumentFieldViewInfo)v;
			dfvi.mListener.onFieldsDlgClicked(dfvi);
			cancel();
		}
		else if (v == addSignatureButton) 
		{
		}
	}
}
