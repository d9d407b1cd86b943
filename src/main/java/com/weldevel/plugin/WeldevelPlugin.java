/*
 * Takes string arguments to show, hide and size a single WebViewPlugin over the current Unity
 * activity, plus a restart. OpenWebview parses its arguments on the calling thread into public
 * fields, then posts the view work to the main looper, where the view is created once, added to
 * the activity window and sized from the real screen metrics. CloseWebview posts a close and drops
 * the reference, so the next open builds a fresh view. The fields persist between calls, so
 * omitted optional values keep earlier ones.
 */
package com.weldevel.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class WeldevelPlugin {
    public WebViewPlugin webView = null;
    public String url = "about:blank";
    public int top=0;
    public int left=0;
    public int bottom=0;
    public int right=0;
    public boolean load=false;
    public int color=0;

    public void OpenWebview(String args) {
        Log.d("WeldevelPlugin", "OpenWebview :"+args);
        // Expected format is url;top;left;bottom;right with optional load and color; fewer than
        // five fields aborts with an error log, and a non-numeric number field throws
        // NumberFormatException.
        String[] fields = args.split(";");
        if(fields.length<5){
            Log.e("WeldevelPlugin", "OpenWebview args size is wrong:"+args);
            return;
        }
        url = fields[0];
        top = Integer.parseInt(fields[1]);
        left = Integer.parseInt(fields[2]);
        bottom = Integer.parseInt(fields[3]);
        right = Integer.parseInt(fields[4]);
        // When omitted, load and color keep the value from the previous call.
        if(fields.length>=6)
            load = Boolean.parseBoolean(fields[5]);
        if(fields.length>=7){
            // Parsed as a signed decimal int holding an ARGB colour, e.g. -1 for opaque white.
            color = Integer.parseInt(fields[6]);
        }



        // View work has to run on the main thread, so it is posted there while parsing stays on
        // the caller's thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = getDisplay();
                Log.d("WeldevelPlugin", "displayMetrics :_W_"+displayMetrics.widthPixels + "_H_" + displayMetrics.heightPixels);

                // Created once and reused; load and color only reach the constructor, so they
                // change nothing on later opens until CloseWebview clears the reference.
                if(webView==null) {
                    webView = new WebViewPlugin(UnityPlayer.currentActivity,load,color);
                    UnityPlayer.currentActivity.getWindow().addContentView(webView,new FrameLayout.LayoutParams(0, 0, 1));
                    webView.init(UnityPlayer.currentActivity,displayMetrics.widthPixels,displayMetrics.heightPixels);
                }
                // Size is the screen minus the margins: on a 1080x1920 screen with top 100, left
                // 20, bottom 50 and right 20 the view is 1040x1770 placed at (20,100).
                webView.setWebLayoutParams(left,top,right,bottom,displayMetrics.widthPixels-left-right,displayMetrics.heightPixels-top-bottom);
                webView.loadUrl(url);
                WebSetting();
                webView.setVisibility(View.VISIBLE);

            }
        };

        mainHandler.post(myRunnable);
    }

    private void WebSetting() {
        WebSettings webSettings = webView.getSettings();
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Picks a default zoom from screen density: high density gets FAR, low gets CLOSE, and
        // every other density keeps MEDIUM.
        switch (webView.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        webSettings.setDefaultZoom(zoomDensity);

    }

    /**
     * Returns the real display size including system bar areas via getRealMetrics, called by
     * reflection; if that lookup or call fails, the getMetrics values are returned instead.
     */
    public static DisplayMetrics getDisplay()
    {
        Context context = UnityPlayer.currentActivity;
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metric);
        DisplayMetrics realMetric = new DisplayMetrics();
        try
        {
            Class<?> displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, realMetric);
        }
        catch (Exception ex)
        {
            return metric;
        }


        return realMetric;
    }

    public void CloseWebview(String args) {
        Log.d("WeldevelPlugin", "CloseWebview");
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Posted to the same main looper as OpenWebview, so it runs after any open posted
                // earlier.
                if(webView!=null)
                {
                    webView.close();
                    // Nulling the reference makes the next OpenWebview build a new view; the
                    // closed one stays hidden in the window.
                    webView=null;
                }

            }
        };

        mainHandler.post(myRunnable);

    }
    public void Restart(String args) {
        Log.d("WeldevelPlugin", "Restart");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Starts the app's launch activity with CLEAR_TOP and then ends the process with
                // System.exit, so the app comes back in a new process.
                Intent intent = UnityPlayer.currentActivity.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(UnityPlayer.currentActivity.getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UnityPlayer.currentActivity.startActivity(intent);
                System.exit(0);
            }
        });

    }

}
