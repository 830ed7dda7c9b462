/*
 * Row view that inflates the field-info layout into itself and shows one DocumentFieldInfo.
 * setFieldInfo stores the field, picks one of two icons depending on whether the field is signed,
 * and shows the field's display name.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DocumentFieldViewInfo extends LinearLayout 
{
	DocumentFieldInfo   mFieldInfo;
	
	public DocumentFieldsDlg.DocumentFieldsDlgListener mListener = null;
	
	DocumentFieldViewInfo(Context context,AttributeSet attrs) 
	{
		super(context, attrs); 
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.documentview_fieldinfo, this);
 	}
	
	public void setFieldInfo(DocumentFieldInfo fieldInfo) 
	{
		mFieldInfo = fieldInfo;
		
		// Signed fields get the mortgage icon and unsigned ones the edit icon. The icon is set on
		// every call, so reusing a row for another field updates it.
		ImageView ivicon = (ImageView) findViewById(R.id.fileinfo_icon);				 
		if (fieldInfo.mSigned)
		{
			ivicon.setImageResource(R.drawable.mortgage_48x48);
		}
		else
		{
			ivicon.setImageResource(R.drawable.editadmin_48x48);
		}
		
		TextView tvn = (TextView) findViewById(R.id.field_name);
		tvn.setText(fieldInfo.getDisplayName());
	}
}
