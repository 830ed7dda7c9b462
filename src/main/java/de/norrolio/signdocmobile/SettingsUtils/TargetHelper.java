/*
 * Picks the build's target implementation at run time. The class name is the text inside the
 * R.xml.target resource, and that class is instantiated once by reflection and cached. Most static
 * methods simply forward to it, and they take a Context so the resource can be read on first use.
 */
package de.norrolio.signdocmobile.SettingsUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import de.norrolio.signdocmobile.R;
import de.norrolio.signdocmobile.store.IPurchaseManager;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TargetHelper {
	/**
	 * Stays null until a lookup succeeds; after a caught failure the next call parses the resource
	 * again.
	 */
	private static ITargetInfo mInst = null; 
	
	/**
	 * Returns null when a caught parse or reflection error occurs.
	 */
	static ITargetInfo getInstance(Context ctx) {
		if ( mInst == null ) {
			
			XmlResourceParser xpp = ctx.getResources().getXml(R.xml.target); 
			try {
				// Steps past START_DOCUMENT so the loop begins with the first real event.
				xpp.next();
				int eventType = xpp.getEventType();
				String classname = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_DOCUMENT) { 
					} else if(eventType == XmlPullParser.START_TAG) { 
					} else if (eventType == XmlPullParser.END_TAG) { 
					} else if (eventType == XmlPullParser.TEXT) { 
						// If several text nodes appear, the last one wins.
						classname = xpp.getText();
					}
					
					eventType = xpp.next();
				}
				
				Class<?> c = Class.forName(classname);
				// newInstance needs an accessible no-argument constructor, and the named class
				// must implement ITargetInfo for the cast.
				mInst = (ITargetInfo) c.newInstance();  // dynamic call

			} catch (XmlPullParserException x) {
				SDMLog.e( "ITargetInfo", "XmlPullParserException");
				SDMLog.printStackTrace( x);
			} catch (IOException x) {
				SDMLog.e( "ITargetInfo", "IOException");
				SDMLog.printStackTrace( x);
			} catch (ClassNotFoundException x) {
				SDMLog.e( "ITargetInfo", "ClassNotFoundException");
				SDMLog.printStackTrace( x);
			}catch (InstantiationException x) {
				SDMLog.e( "ITargetInfo", "InstantiationException");
				SDMLog.printStackTrace( x);
			} catch (IllegalAccessException x) {
				SDMLog.e( "ITargetInfo", "IllegalAccessException");
				SDMLog.printStackTrace( x);
			}
		}
			
		return mInst;
		
	}

	static boolean isSettingEditable( Context ctx, String id) {
		return getInstance(ctx).isSettingEditable( ctx, id);
	}
	
	public static String getLicenseString(Context ctx) {
		return getInstance(ctx).getLicenseString();
	}
	
	public static boolean isDebug(Context ctx) {
		return getInstance(ctx).isDebug();
	}

	/**
	 * Answers false for every target without calling getInstance.
	 */
	public static boolean allowInAppPurchase( @SuppressWarnings("unused") Context ctx ) {
		return false;
	}
	
	/**
	 * Does nothing; the target's own startPurchaseActivity is not reached through this method.
	 */
	public static void startPurchaseActivity( @SuppressWarnings( "unused") Activity act, @SuppressWarnings( "unused") Intent intent ) {	
	}

	public static String getProConfigLink( Context ctx) {
		return getInstance(ctx).getProConfigLink();
	}
	
	public static boolean showEula(Context ctx) {
		return getInstance(ctx).showEula();
	}

	public static String getEulaTextAsset(Context ctx) {
		return getInstance(ctx).getEulaTextAsset();
	}

	public static List<IPurchaseManager> getPurchaseManager(Activity act) {
		// The activity also serves as the Context for the first lookup.
		return getInstance( act).getPurchaseManager(act);
	}
}
