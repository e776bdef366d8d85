package com.seldetra.pokememe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Shows the privacy policy or terms of use from the server, falling back to the bundled file when
 * the connection fails.
 */
public class LegalActivity extends PokeActivity{

    private WebView legalWebView;

    private ImageButton closeButton;

    private Button tabPrivacyPolicy;
    private Button tabTermsOfUse;
    private boolean selectedPrivacyPolicy;
    private boolean selectedTermsOfUse;

    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // PokeActivity.onCreate assigns headerBackButton and headerNextButton, so super.onCreate
        // must run before the header calls below.
        setContentView(R.layout.legal_activity);

        // header bar
        headerBackButton.setImageResource(R.drawable.header_close);
        headerBackButton.setOnClickListener(this);
        // Hidden rather than gone, so the header keeps its layout and the logo stays centered.
        headerNextButton.setVisibility(View.INVISIBLE);

        //Get Views
        legalWebView = (WebView) findViewById(R.id.legalWebView);

        closeButton = (ImageButton)findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        tabPrivacyPolicy = (Button) findViewById(R.id.privacyPolicyButton);
        tabPrivacyPolicy.setOnClickListener(this);
        tabTermsOfUse = (Button) findViewById(R.id.termsOfUseButton);
        tabTermsOfUse.setOnClickListener(this);

        // Setup the Web View
        legalWebView.setWebViewClient(new LegalWebViewClient());

        // Set the cache path
        legalWebView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        // Enable support for allowing file access
        legalWebView.getSettings().setAllowFileAccess(true);

        // Enable app caching
        legalWebView.getSettings().setAppCacheEnabled(true);

        // Enable JavaScript
        legalWebView.getSettings().setJavaScriptEnabled(true);

        // Default cached mode
        legalWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        legalWebView.setVerticalScrollBarEnabled(true);

        legalWebView.setHorizontalScrollBarEnabled(true);

        //Check if not connected, set to cache mode
        if( !isNetworkAvailable() ){

            // Checked only once, at creation; if the network drops later, the view stays in
            // LOAD_DEFAULT and relies on onReceivedError for the fallback.
            Log.d("LegalActivity", "Network not available. Using cache.");

            //Use cache only
            legalWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

        }

        //default to the privacy policy
        showPrivacyPolicy();

    }

    @Override
    public void onResume(){

        super.onResume();

        analyticsScreenView("Privacy");

    }

    @Override
    public void onClick(View view) {

        // leftButton and centerButton are the header buttons wired in PokeActivity; both close the
        // screen, like closeButton.
        switch (view.getId()) {

            case R.id.leftButton:
            case R.id.centerButton:
            case R.id.closeButton:
                analyticsEvent("Privacy", "Clicked", "To-Home");
                finish();
                break;
            case R.id.privacyPolicyButton:
                analyticsEvent("Privacy", "Clicked", "Privacy");
                showPrivacyPolicy();
                break;
            case R.id.termsOfUseButton:
                analyticsEvent("Privacy", "Clicked", "Terms");
                showTermsOfUse();
                break;
        }
    }

    /**
     * Stops a load still in flight so the earlier page cannot replace this one when it finishes.
     * isLoading is kept by LegalWebViewClient.
     */
    public void showPrivacyPolicy() {

        //Stop any loading first
        if(isLoading){
            legalWebView.stopLoading();
        }

        this.selectedPrivacyPolicy = true;
        this.selectedTermsOfUse = false;

        tabPrivacyPolicy.setSelected(true);
        tabTermsOfUse.setSelected(false);

        // Load the page on the server
        legalWebView.loadUrl(getString(R.string.PrivacyPolicyUrl));

    }

    public void showTermsOfUse() {

        //Stop any loading first
        if(isLoading){
            legalWebView.stopLoading();
        }

        this.selectedPrivacyPolicy = false;
        this.selectedTermsOfUse = true;

        tabPrivacyPolicy.setSelected(false);
        tabTermsOfUse.setSelected(true);

        // Load the page on the server
        legalWebView.loadUrl(getString(R.string.TermsOfUseUrl));

    }

    /**
     * Only the flags are set here; the tab buttons keep the selection made by showPrivacyPolicy.
     */
    public void loadPrivacyPolicyFile(){

        //Set tabs accordingly
        selectedPrivacyPolicy = true;
        selectedTermsOfUse = false;

        //Load the web page
        legalWebView.loadUrl(getString(R.string.PrivacyPolicyFile));

    }

    public void loadTermsOfUseFile(){
        //Set tabs accordingly
        selectedPrivacyPolicy = false;
        selectedTermsOfUse = true;

        //Load the web page
        legalWebView.loadUrl(getString(R.string.TermsOfUseFile));

    }

    /**
     * The failing URL must match a configured server URL, ignoring case. Any other URL, such as a
     * redirect target, gets no fallback and is only stopped.
     */
    public void loadFailure(int errorCode, String description, String failingUrl){

        //Stop loading what was failing
        legalWebView.stopLoading();

        //Determine what tab was selected and load the file on failure
        if(failingUrl.equalsIgnoreCase(getString(R.string.PrivacyPolicyUrl))){

            loadPrivacyPolicyFile();

        }
        else if(failingUrl.equalsIgnoreCase(getString(R.string.TermsOfUseUrl))){

            loadTermsOfUseFile();

        }

    }

    /**
     * True only when an active network exists and reports connected; a null active network counts
     * as offline.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();

    }

    /**
     * Keeps isLoading in step with page loads and routes connection errors to loadFailure.
     */
    private class LegalWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.d("LegalActivity", "Legal web view loading url: " + url);

            isLoading = true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.d("LegalActivity", "Legal web view loaded url: " + url);

            isLoading = false;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only connect, timeout and host-lookup errors, or any error while offline in
            // cache-only mode (a cache miss), fall back to the local file; other errors leave the
            // view as it is.
            Log.e("LegalActivity", "Legal web view failed. Error code:" + errorCode);

            //Fall back to the local file on connection problems
            if(errorCode == ERROR_CONNECT ||
               errorCode == ERROR_TIMEOUT ||
               errorCode == ERROR_HOST_LOOKUP ||
               view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY){

                loadFailure(errorCode, description, failingUrl);

            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if( url != null && url.startsWith("http://") ){
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                result = true;
            }
            return result;
        }

    }

}
