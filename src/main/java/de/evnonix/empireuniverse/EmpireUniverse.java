/*
 * Starts the Cordova app screen. After the base activity is set up, it switches the stock system
 * WebView to wide-viewport overview layout and adds a suffix to its user agent. It clears the
 * cache only in debuggable builds, then loads the configured launch URL.
 */
package de.evnonix.empireuniverse;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebViewEngine;

public class EmpireUniverse extends CordovaActivity 
{
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // appView is read on the following lines, so the Cordova initialisation has to run first.
        super.init();
		
		// Enable Wide ViewPort for mobile
		CordovaWebViewEngine engine = this.appView.getEngine();
		// Only the stock system engine is cast to an Android WebView here; any other engine keeps
		// its default settings.
		if (engine instanceof SystemWebViewEngine) {
		    Log.d(TAG, "Detected SystemWebview");
		    WebView webview = (WebView)engine.getView();
		    WebSettings s = webview.getSettings();
		    s.setUseWideViewPort(true);
		    s.setLoadWithOverviewMode(true);
		    s.setUserAgentString(s.getUserAgentString() + " HDApp 1.0");
		}

		// Clear the cache on start in debuggable builds
		boolean clearCacheOnStart = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (clearCacheOnStart) {
  		  appView.clearCache();
		}
        // Loading comes last, so the WebView settings and the cache clearing already apply to the
        // first page.
        super.loadUrl(launchUrl);
					
    }
}
