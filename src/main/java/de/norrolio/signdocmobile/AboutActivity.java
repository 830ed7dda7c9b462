package de.norrolio.signdocmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBarNav;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends Activity 
                           implements ActionBarNav.NavListener {
	
    private static final String TAG = "AboutActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        ActionBarNav navBar = (ActionBarNav) findViewById(R.id.actionbar_nav);
        navBar.setHomeIsUp(true);
        navBar.setTitle(getString(R.string.show_about));
        navBar.setListener(this);
        
        // The profile is fetched once here and feeds the title and the three URL fields below.
        SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(AboutActivity.this);
        
        String appTitle = profile.getAppTitle();
        // A null or empty profile title leaves the title text from the layout unchanged.
        if (appTitle != null && appTitle.length() != 0) {
        	TextView aboutTitle = (TextView) findViewById(R.id.about_title);
    		aboutTitle.setText(appTitle);
        }
        
        String versionName = "";
        int versionCode = 0;
        // Both lookups read this app's own package. If it is not found, the screen shows an empty
        // version name and a version code of 0, because those defaults are left in place.
        try {
        	versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        	versionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e) {
        	SDMLog.printStackTrace(e);
        }
        
        TextView aboutPackageName = (TextView) findViewById(R.id.about_packagename);
        aboutPackageName.setText(this.getPackageName());
        
        TextView aboutVersion = (TextView) findViewById(R.id.about_version);
        aboutVersion.setText(versionName);
        
        TextView aboutVersionCode = (TextView) findViewById(R.id.about_versioncode);
        aboutVersionCode.setText(Integer.toString(versionCode));
        
        TextView aboutCid = (TextView) findViewById(R.id.about_cid);
        // Shows ANDROID_ID, or the random ID that DeviceIDHelper stores in its preferences when no
        // ANDROID_ID is available.
        aboutCid.setText(DeviceIDHelper.getDeviceID(getApplicationContext()));
        
        TextView aboutportal = (TextView) findViewById(R.id.about_portalurl);
        aboutportal.setText(profile.getPortalUrl());
        
        TextView aboutsdwurl = (TextView) findViewById(R.id.about_sdwurl);
        aboutsdwurl.setText(profile.getSDWebUrl());
        
        TextView aboutsdwdms = (TextView) findViewById(R.id.about_sdwdms);
        aboutsdwdms.setText(profile.getSDWebDms());
        
        Button termsButton = (Button)findViewById(R.id.about_button_terms);
        termsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TermsOfUse();
				}
        	});
        
        Button copyrightsButton = (Button)findViewById(R.id.about_button_copyright);
        copyrightsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CopyRightsDialog();
				}
        	});
    }

    private void CopyRightsDialog() {
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.scrollingtext_dialog, (ViewGroup) findViewById(R.id.scrollingTextDlgScrollView));
		TextView copyRightsTextView = (TextView)layout.findViewById(R.id.scrollingTextTextView);
		AssetManager assets = getAssets();
	    
	    try {
	        InputStream is = assets.open("copyrights.txt");
	        // The size from available() is taken as the whole asset and read in one call. On
	        // IOException the text view keeps whatever the layout gave it, and the dialog still
	        // opens.
	        int size = is.available();

	        // Read the entire asset into a local byte buffer.
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();

	        // Convert the buffer into a string
	        String text = new String(buffer, "UTF-8");

	        // Finally stick the string into the text view
	        copyRightsTextView.setText(text);
	    } catch (IOException e) {
	        SDMLog.printStackTrace(e);
	    }
		
		// Uses a full-screen theme with no title bar. The OK button and a back-button cancel both
		// simply dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this, android.R.style.Theme_NoTitleBar_Fullscreen);
		builder.setTitle(R.string.about_button_copyright);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss(); }
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) { dialog.dismiss(); }
		});
		builder.setView(layout);
		builder.show();
	}
    
    private void TermsOfUse() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.webview_dialog, (ViewGroup) findViewById(R.id.webView_dlg_LinearLayout));
		
		WebView webview = (WebView)layout.findViewById(R.id.webView_dlg_content);
		// WebView loading is asynchronous, so the page keeps loading inside the dialog after it is
		// shown.
		webview.loadUrl("http://eula.example");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this, android.R.style.Theme_NoTitleBar_Fullscreen);
		builder.setTitle(R.string.about_button_terms);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss(); }
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) { dialog.dismiss(); }
		});
		builder.setView(layout);
		builder.show();
	}

	@Override
	public void navButtonPresssed(ActionBarNav.Btn_Id id) {
		// Only BTN_HOME has an effect: it finishes the activity. Any other button id is ignored.
		switch(id) {
			case BTN_HOME:
				finish();
			break;
		default:
			break;
		}
	}
}
