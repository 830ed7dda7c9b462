/*
 * Shows a help page in a WebView on a screen whose navigation bar keeps only the home/up button,
 * which closes the screen. The page is chosen in order of priority: the session's help URL as it
 * is, then the active profile's help URL with the device language added as a "lang" query
 * parameter, and otherwise the bundled user guide, in German or English by device language. Links
 * clicked inside the page open in the same WebView.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.markupartist.android.widget.ActionBarNav;
import com.markupartist.android.widget.ActionBarNav.Btn_Id;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.SettingsUtils.SessionSettings;

import java.util.Locale;

public class HelpActivity extends Activity implements ActionBarNav.NavListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        ActionBarNav navBar = (ActionBarNav) findViewById(R.id.actionbar_nav);
        navBar.setHomeIsUp(true);
        navBar.setButtonVisible(Btn_Id.BTN_RELOAD, false);
        navBar.setButtonVisible(Btn_Id.BTN_OPEN, false);
        navBar.setButtonVisible(Btn_Id.BTN_MENU, false);
        navBar.setTitle(getString(R.string.show_help));
        navBar.setListener(this);

        String url = "file:///android_asset/sdmobile_user_guide_android_en/index.html";
        // Only the language code "de" selects the German guide; any other language, for example
        // "fr", keeps the English one.
        if (Locale.getDefault().getLanguage().compareTo("de") == 0) {
            url = "file:///android_asset/sdmobile_user_guide_android_de/index.html";
        }

        SDMConfigProfile profile = SDMConfigProfileHelper.getInst()
                .getActiveProfile(this);
        // A non-empty session URL wins over the profile URL and gets no "lang" parameter.
        if(SessionSettings.getInstance().getHelpUrl() != null && !SessionSettings.getInstance().getHelpUrl().isEmpty()){
            url = SessionSettings.getInstance().getHelpUrl();
        } else  if (profile.getHelpUrl() != null
                && !profile.getHelpUrl().isEmpty()) {
                    // A profile URL with no query ends up with "?lang=de" on a German device; any
                    // existing query parameters are kept and "lang" is added after them.
                    Builder b = Uri.parse(profile.getHelpUrl()).buildUpon();
                    b.appendQueryParameter("lang", Locale.getDefault()
                            .getLanguage());
                    url = b.build().toString();
        }

        WebView webview = (WebView) findViewById(R.id.helpWebView);
        webview.setWebViewClient(new MyWebViewClient());
        WebSettings websettings = webview.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setSupportZoom(true);
        webview.loadUrl(url);

    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Returning true after loading the link here keeps navigation inside this WebView instead
         * of passing the link to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void navButtonPresssed(Btn_Id id) {
        // Only home is handled, because onCreate hides the reload, open and menu buttons.
        switch (id) {
            case BTN_HOME:
                finish();
                break;
            default:
                break;
        }
    }
}
