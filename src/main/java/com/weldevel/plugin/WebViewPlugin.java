/*
 * A WebView with a thin horizontal progress bar across its top, placed and sized by
 * WeldevelPlugin. The constructor sets JavaScript, text encoding and background colour and, when
 * asked, routes links itself; init then adds the progress callback, so init must run for the bar
 * to move. setWebLayoutParams positions the view inside a FrameLayout and matches the bar width,
 * and close shrinks, clears and hides it.
 */
package com.weldevel.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WebViewPlugin extends WebView{
    private Context context;
    /**
     * Screen size given to init, reused by close as its right and bottom margins.
     */
    private int width = 0;
    private int height = 0;
    private ProgressBar progressbar;
    public WebViewPlugin(Context context,boolean load,int color) {
        super(context);
        this.context = context;
        progressbar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
        // Full width and 5 pixels high; onScrollChanged keeps it at the visible top-left.
        addView(progressbar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Removes these named objects from the JavaScript scope of loaded pages.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("accessibility");
        settings.setDefaultTextEncodingName("utf-8");
        this.setBackgroundColor(color);

        // Only with load set does this view handle navigation: any url starting with http loads in
        // place, any other scheme such as mailto: goes to an outside app, and an empty url is left
        // to the WebView.
        if(load) {
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
                    if (!TextUtils.isEmpty(weburl)) {
                        if ((!weburl.startsWith("http") && !weburl.startsWith("https"))) {
                            toLoadInnerApp(weburl);
                            return true;
                        } else {
                            view.loadUrl(weburl);
                            return true;
                        }
                    }
                    return false;
                }

            });
        }
    }
    @SuppressWarnings("deprecation")
    public void init(Activity act,int width, int height) {
        this.width = width;
        this.height = height;

        this.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the bar again when a new load starts after an earlier one hid it at 100.
                if (progressbar.getVisibility() == GONE) {
                    progressbar.setVisibility(VISIBLE);
                }
                progressbar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressbar.setVisibility(GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        // Offsetting by the scroll position keeps the bar at the visible top instead of scrolling
        // away with the page.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
    /**
     * Opens the url with whatever app handles ACTION_VIEW; if none does or starting fails, the
     * exception is swallowed and nothing happens.
     */
    private void toLoadInnerApp(String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void setWebLayoutParams(int left, int top, int right, int bottom, int width, int height){
        // Width and height are the inner size computed by the caller; the gravity given here is
        // replaced next by top-left, so the margins act as offsets from the screen's top-left
        // corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, 1);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.setMargins(left,top,right, bottom);
        this.setLayoutParams(lp);
        // Keeps the bar as wide as the view.
        LayoutParams lp1 = (LayoutParams) progressbar.getLayoutParams();
        lp1.width = width;
        progressbar.setLayoutParams(lp1);
    }

    public void close(){
        // Only a visible view is closed, so a second close does nothing.
        if(this.getVisibility()==VISIBLE) {

            // Zero size with right and bottom margins of the stored screen size, so the view takes
            // no space while it stays in the window.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0, 1);
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.setMargins(0, 0, width, height);
            this.setLayoutParams(lp);


            this.clearCache(true);
            this.clearFormData();
            this.clearMatches();
            this.clearSslPreferences();
            this.clearDisappearingChildren();
            this.clearHistory();
            this.clearAnimation();
            // The blank page stops the current one; removeAllViews also takes the progress bar out
            // of this view.
            this.loadUrl("about:blank");
            this.removeAllViews();
            this.setVisibility(GONE);

        }
    }
}
