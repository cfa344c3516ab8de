/*
 * Launches the activity under Robolectric and inspects the WebView it holds: wide viewport
 * settings, user agent, the first URL loaded and whether the cache was cleared.
 */
package de.evnonix.empireuniverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmpireUniverseTest {

    private WebView launch() {
        // The WebView is found only by the view id 100 that the activity gives it.
        return Robolectric.buildActivity(EmpireUniverse.class).setup().get().findViewById(100);
    }

    @Test
    public void startLoadsLaunchUrlInWideTaggedWebView() {
        WebView view = launch();
        WebSettings settings = view.getSettings();
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
        // A fresh WebView supplies the default user agent, so this asserts that " HDApp 1.0" is
        // appended and nothing else changes.
        String stock = new WebView(view.getContext()).getSettings().getUserAgentString();
        assertEquals(stock + " HDApp 1.0", settings.getUserAgentString());
        assertEquals("file:///android_asset/www/index.html", shadowOf(view).getLastLoadedUrl());
        assertFalse(shadowOf(view).wasClearCacheCalled());
    }

    @Test
    public void debuggableBuildClearsCacheOnStart() {
        // The flag must be set on the application before launch() builds the activity, because the
        // test expects the cache to be cleared during start-up.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(shadowOf(launch()).wasClearCacheCalled());
    }
}
