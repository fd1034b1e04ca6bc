/*
 * Shows a local file in a WebView with JavaScript, zoom and UTF-8 text enabled. The path comes
 * from the "link" argument and is turned into a file URL. Links followed inside the page stay in
 * the same view and toggle a progress bar. The two buttons start hidden, and the current text zoom
 * is stored in fontSize.
 */
package com.quaterix.ss;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class webon2 extends Fragment {

    WebView mWebView;
    String site;
    String title;
    String tab;
    String trimmedSite;
    /**
     * Text zoom is a percentage, and 100 is normal size; onCreateView overwrites this field with
     * the WebView's actual value.
     */
    private int FONT_SIZE_DEFAULT = 100;
    LinearLayout ln;
    float x = 0;
    Button btnp;
    Button btnm;

    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
    ProgressBar progressBar;
    WebView web;
    private int fontSize = FONT_SIZE_DEFAULT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_layout_three2, container,
                false);
        progressBar = (ProgressBar) myView.findViewById(R.id.progressBar12);
        mWebView = (WebView) myView.findViewById(R.id.webView1);
        btnp = (Button) myView.findViewById(R.id.button1);
        btnm = (Button) myView.findViewById(R.id.button2);
        site = getArguments().getString("link");
        // Both buttons start hidden and get no listeners here.
        btnp.setVisibility(View.GONE);
        btnm.setVisibility(View.GONE);
        // The "link" argument must be non-null, or trim throws.
        trimmedSite = site.trim();
        fontSize = mWebView.getSettings().getTextZoom();

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new myWebClient());
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new myWebClient());

        mWebView.loadUrl("file:///" + trimmedSite);

        return myView;
    }


    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Shown only when a link in the page is followed, since the initial loadUrl does not
            // reach this method.
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            // True tells WebView that this method has handled the URL by loading it itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden again after every page finishes.
            progressBar.setVisibility(View.GONE);

        }

    }
}
