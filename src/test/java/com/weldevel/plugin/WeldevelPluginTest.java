/*
 * Drives WeldevelPlugin the way a Unity script would, with UnityPlayer.currentActivity pointing at
 * a new Robolectric activity in each case. Every call takes one semicolon-separated string: a URL,
 * four margins, then optional extra fields. The open helper idles the main looper so that work the
 * plugin posts there has run before plugin.webView is read. The cases cover where the overlay sits
 * and how big it is, reuse of an open view, link routing and the progress bar, what closing
 * leaves, and Restart, whose System.exit is intercepted.
 */
package com.weldevel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.webkit.WebChromeClient;

import com.unity3d.player.UnityPlayer;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WeldevelPluginTest {
    private Activity activity;
    /**
     * One plugin per test instance, since JUnit makes a new instance for each case.
     */
    private final WeldevelPlugin plugin = new WeldevelPlugin();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Returns plugin.webView after the looper has run, or null when no view was made.
     */
    private WebViewPlugin open(String args) {
        plugin.OpenWebview(args);
        shadowOf(Looper.getMainLooper()).idle();
        return plugin.webView;
    }

    private static String url(WebViewPlugin view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void openShowsOverlayInContent() {
        WebViewPlugin view = open("https://example.org/a;10;20;30;40;true;-16777216");
        assertTrue(view.getParent() == activity.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("https://example.org/a", url(view));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        DisplayMetrics screen = WeldevelPlugin.getDisplay();
        // The four numbers are read as top, left, bottom, right: 10;20;30;40 gives left 20, top
        // 10, right 40, bottom 30.
        assertEquals("20 10 40 30", lp.leftMargin + " " + lp.topMargin + " " + lp.rightMargin + " " + lp.bottomMargin);
        // The size is the screen less the margins on each axis: width minus 20+40, height minus
        // 10+30.
        assertEquals(screen.widthPixels - 60, lp.width);
        assertEquals(screen.heightPixels - 40, lp.height);
    }

    @Test
    public void openRules() {
        // Only three margins: too few fields, so no view is made and webView stays null.
        assertNull(open("https://example.org;1;2;3"));

        WebViewPlugin view = open("https://example.org/a;10;20;30;40;true");
        // Opening again while a view exists gives back the same view, loading the new URL and
        // taking the new margins (left 2 from 1;2;3;4).
        assertTrue(view == open("https://example.org/b;1;2;3;4"));
        assertEquals("https://example.org/b", url(view));
        assertEquals(2, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);

        ShadowActivity shadow = shadowOf(activity);
        // A market: link is handed to the system as an ACTION_VIEW intent and returns true, so the
        // webview does not load it itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=x"));
        Intent out = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=x", out.getAction() + " " + out.getDataString());
        // An https link also returns true, but starts no activity; the plugin loads it into the
        // same view instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/c"));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("https://example.org/c", url(view));

        // The view's first child is the progress bar.
        View bar = view.getChildAt(0);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // At 100 the bar is hidden; any lower value shows it again.
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void closeCollapsesAndNextOpenBuildsNewView() {
        WebViewPlugin view = open("https://example.org/a;10;20;30;40");
        plugin.CloseWebview("");
        shadowOf(Looper.getMainLooper()).idle();
        // After closing, the old view is shrunk to 0x0, left on about:blank and set GONE, and the
        // plugin drops its reference, so the next open builds a new view.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        assertEquals("0x0", lp.width + "x" + lp.height);
        assertEquals("about:blank", url(view));
        assertEquals(View.GONE, view.getVisibility());
        assertNull(plugin.webView);
        assertNotSame(view, open("https://example.org/a;10;20;30;40"));
    }

    @Test
    public void restartLaunchesWithClearTopAndExits() {
        // Registers a launcher activity for the package, with a MAIN/LAUNCHER filter, so the
        // plugin has a launch intent to start.
        ComponentName launcher = new ComponentName(activity.getPackageName(), "Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        SecurityManager old = System.getSecurityManager();
        // System.exit would end the test JVM; this manager turns it into a SecurityException that
        // carries the status, and lets every other permission check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        String exit = null;
        try {
            plugin.Restart("");
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Puts back the earlier manager so later tests do not run under this one.
            System.setSecurityManager(old);
        }
        assertEquals("exit 0", exit);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // The relaunch must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
