/*
 * Robolectric tests that start LegalActivity and check which URL its web view loads, which tab
 * button is selected, how its web view client falls back after load errors, and that the close
 * button finishes it. Each test builds a fresh activity through setup(), so it is created, started
 * and resumed before any view is read. The loaded URL is read from the web view's shadow, which
 * records the last URL passed to it.
 */
package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalActivityTest {

    @Test
    public void opensOnPrivacyAndTermsTabLoadsTerms() {
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        WebView web = legal.findViewById(R.id.legalWebView);
        assertEquals(legal.getString(R.string.PrivacyPolicyUrl), shadowOf(web).getLastLoadedUrl());
        assertTrue(legal.findViewById(R.id.privacyPolicyButton).isSelected());

        // performClick runs the click listener at once, so the new URL and both selection states
        // can be checked on the next lines.
        legal.findViewById(R.id.termsOfUseButton).performClick();
        assertEquals(legal.getString(R.string.TermsOfUseUrl), shadowOf(web).getLastLoadedUrl());
        assertTrue(legal.findViewById(R.id.termsOfUseButton).isSelected());
        assertFalse(legal.findViewById(R.id.privacyPolicyButton).isSelected());
    }

    @Test
    public void connectionErrorsFallBackToTheBundledPage() throws Exception {
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        WebView web = legal.findViewById(R.id.legalWebView);
        // The client is taken from the shadow and its error callback is called directly, as the
        // WebView would call it on a failed load.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String privacyUrl = legal.getString(R.string.PrivacyPolicyUrl);

        // A file-not-found error for the privacy URL leaves the last loaded URL unchanged, so that
        // error code does not trigger the fallback.
        client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", privacyUrl);
        assertEquals(privacyUrl, shadowOf(web).getLastLoadedUrl());
        // A host lookup error for some other URL is also ignored, so the fallback depends on the
        // failing URL as well as on the code.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://elsewhere.example/");
        assertEquals(privacyUrl, shadowOf(web).getLastLoadedUrl());

        // A host lookup error for the privacy URL itself switches the view to the
        // PrivacyPolicyFile resource. The next line opens privacy_policy.html from the assets, and
        // that call throws if the bundled page is not packaged.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", privacyUrl);
        assertEquals(legal.getString(R.string.PrivacyPolicyFile), shadowOf(web).getLastLoadedUrl());
        legal.getAssets().open("privacy_policy.html").close();

        // Opened offline, the page comes from the cache only, and a cache miss is an unknown error.
        shadowOf(legal.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LegalActivity offline = Robolectric.buildActivity(LegalActivity.class).setup().get();
        WebView offlineWeb = offline.findViewById(R.id.legalWebView);
        // A cache miss arrives as ERROR_UNKNOWN and still falls back to the bundled page. It is
        // compared with the first activity's resource string, which names the same resource.
        shadowOf(offlineWeb).getWebViewClient().onReceivedError(offlineWeb, WebViewClient.ERROR_UNKNOWN, "net::ERR_CACHE_MISS", privacyUrl);
        assertEquals(legal.getString(R.string.PrivacyPolicyFile), shadowOf(offlineWeb).getLastLoadedUrl());
    }

    @Test
    public void closeButtonFinishes() {
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        // isFinishing turns true as soon as finish is called, without any lifecycle step being
        // run.
        legal.findViewById(R.id.closeButton).performClick();
        assertTrue(legal.isFinishing());
    }
}
