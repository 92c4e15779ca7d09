/*
 * Shows house ads by loading the configured image URLs into WebViews: a fixed-size banner in the
 * screen's ad layout and an interstitial inside a dialog. A tap on either opens its link URL in a
 * named browser component, falling back to any app that can view it. Pages in the banner can call
 * resize through the JavaScript object registered as MyApp to change the banner size. getInstance
 * keeps one instance. Weights are read from preferences under keys built from the network name,
 * which also serves as the log tag.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.views.QuinielaActivity;

@Deprecated
public class Ad_House extends IAdNetwork {

    /**
     * URLs given at construction: the image ones are loaded into the WebViews and the link ones
     * are opened on tap.
     */
    public String urlBannerImage;
    public String urlBannerLink;
    public String urlInterstitialImage;
    public String urlInterstitialLink;
    /**
     * Set by addAd so that resize, called later from the page, knows which screen and WebView to
     * change.
     */
    private Activity theActivity = null;
    private WebView theWebView = null;
    private Dialog dialog = null;

    protected static IAdNetwork activeInstance = null;

    /**
     * Returns the cached instance; once it is built, later calls ignore their arguments.
     */
    public static IAdNetwork getInstance(Context context, String network, String banner, String bannerlink, String interstitial, String interstitiallinl){
        if (activeInstance == null){
            activeInstance = new Ad_House(context, network, banner, bannerlink, interstitial, interstitiallinl);
        }
        return activeInstance;
    }


    public Ad_House(Context context, String network, String banner, String bannerlink, String interstitial, String interstitiallinl){
        TAG = network;
        urlBannerImage = banner;
        urlBannerLink = bannerlink;
        urlInterstitialImage = interstitial;
        urlInterstitialLink = interstitiallinl;

        // Keys include the network name, so several house networks keep separate weights; 10 and 0
        // are passed as defaults.
        bannerWeight = MyPreferences.getInt(context, ".bannerWeight." + network + ".int", 10);
        interstitialWeight = MyPreferences.getInt(context, ".interstitialWeight." + network + ".int", 0);
    }

    @Override
    public void addAd(final QuinielaActivity a) {
        final RelativeLayout layout = a.getAdLayout();
        final WebView webView = new WebView(a);

        theActivity = a;
        theWebView = webView;

        // Get Screen Density
        final float density = a.getResources().getDisplayMetrics().density;
        // Calculate Height of Webview
        final int height = (int) (50.0f * density + 0.5f);
        // Calculate Width of Webview
        final int width = (int) (320.0f * density + 0.5f);

        // Set WebView to the banner size
        webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // Center the content of the ad layout
        layout.setGravity(Gravity.CENTER);

        webView.loadUrl(urlBannerImage);
        // Clearing first leaves only this WebView in the layout.
        layout.removeAllViews();
        layout.addView(webView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT,  RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webView.setLayoutParams(params);

        layout.setVisibility(View.VISIBLE);
        Log.i(TAG, "[ADS]["+TAG+"] Loading Banner");
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acting only on ACTION_UP opens the link once per tap rather than on every down
                // or move event.
                if(event.getAction()== MotionEvent.ACTION_UP) {
                    Log.i(TAG, "[ADS]["+TAG+"] Click " + event.getAction());
                    try{
                        // First tries the named browser component explicitly. If it is not
                        // installed, startActivity throws ActivityNotFoundException, and a plain
                        // ACTION_VIEW intent lets the system pick an app.
                        Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                        browserIntent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                        browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        browserIntent.setData(Uri.parse(urlBannerLink));
                        a.startActivity(browserIntent);
                        Log.i(TAG, "[ADS]["+TAG+"] Open URL in Chrome");
                    }catch (ActivityNotFoundException e) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBannerLink));
                        a.startActivity(browserIntent);
                        Log.i(TAG, "[ADS]["+TAG+"] Open URL in stock browser");
                    }
                }
                // Returning false leaves the event to the WebView's own handling.
                return false;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Exposes this object's JavascriptInterface methods, here resize, to the page under the
        // name MyApp; JavaScript is enabled above so the page can call it.
        webView.addJavascriptInterface(this, "MyApp");
    }

    @JavascriptInterface
    public void resize(final float height, final float width) {
        Log.i(TAG, "[ADS] Resizing to :"+height + " - "+width);
        if (theActivity!=null && theWebView!=null){
            theActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "[ADS] Resizing to :"+height + " - "+width);
                    // Get Screen Density
                    final float density = theActivity.getResources().getDisplayMetrics().density;
                    // Calculate Width of Webview
                    final int w = (int) (width * density + 0.5f);
                    // Calculate Height of Webview
                    final int h = (int) (height * density + 0.5f);
                    theWebView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                }
                });
        }
        else{
            Log.i(TAG, "[ADS] IS Null");
        }
    }

    @Override
    public void prepareInterstitial(){
        Log.i(TAG, "[ADS]["+TAG+"] Preparando Interstitial");
        // Needs a current activity. The dialog uses the popup layout, and its ad_place container
        // receives the WebView.
        dialog = new Dialog(QuinielaApp.getCurrentActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_popup);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(QuinielaApp.getCurrentActivity(), R.drawable.back_popup_large));

        final WebView webView = new WebView(QuinielaApp.getCurrentActivity());

        // A zero color makes the WebView transparent so the dialog's background drawable shows
        // around the content.
        webView.setBackgroundColor(0);

        // Load the interstitial into the dialog's ad place
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.ad_place);
        webView.loadUrl(urlInterstitialImage);
        layout.addView(webView);
        layout.setVisibility(View.VISIBLE);
        Log.i(TAG, "[ADS]["+TAG+"] Loading Interstitial");
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_UP) {
                    Log.i(TAG, "[ADS]["+TAG+"] Click " + event.getAction());
                    try{
                        Intent browserIntent = new Intent(Intent.ACTION_MAIN);
                        browserIntent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                        browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        browserIntent.setData(Uri.parse(urlInterstitialLink));
                        QuinielaApp.getCurrentActivity().startActivity(browserIntent);
                        Log.i(TAG, "[ADS]["+TAG+"] Open URL in Chrome");
                    }catch (ActivityNotFoundException e) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInterstitialLink));
                        QuinielaApp.getCurrentActivity().startActivity(browserIntent);
                        Log.i(TAG, "[ADS]["+TAG+"] Open URL in stock browser");
                    }
                    // The dialog is dismissed after the link is launched, and performClick reports
                    // the tap as a click, as touch handlers are expected to do.
                    if (dialog!=null) {
                        dialog.dismiss();
                    }
                    webView.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void displayInterstitial(){
        dialog = null;
    }

    @Override
    public void prepareRewarded(){

    }

    @Override
    public void displayRewarded(final Activity activity) {

    }
}
