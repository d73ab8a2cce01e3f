/*
 * Exercises web content through Robolectric's ShadowWebView, which records the URLs loaded, the
 * JavaScript evaluated and the back and forward calls, so each test reads what the app asked of
 * its WebView. The tests cover an HTML article and a navto link in it, a web overlay that loads
 * with its article and unloads when the reader leaves it, and the in-app browser's buttons.
 */
package com.prilano.marketing.webview;

import static com.prilano.marketing.content.overlays.ReaderFixture.find;
import static com.prilano.marketing.content.overlays.ReaderFixture.open;
import static com.prilano.marketing.content.overlays.ReaderFixture.run;
import static com.prilano.marketing.content.overlays.ReaderFixture.tap;
import static com.prilano.marketing.content.overlays.ReaderFixture.writeIssue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.prilano.marketing.InAppBrowserActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.content.HtmlAssetView;
import com.prilano.marketing.content.overlays.ButtonOverlayView;
import com.prilano.marketing.content.overlays.ReaderFixture;
import com.prilano.marketing.content.overlays.web.WebOverlayView;
import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.folioview.view.ScrollView2D;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * HTML articles, web overlays and the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContentTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void htmlArticleLoadsItsPageAndANavtoLinkInItMovesTheReader() throws Exception {
        FolioActivity activity = open(writeIssue(_folder.getRoot(), true, "", ""));
        HtmlAssetView html = find(activity, HtmlAssetView.class);
        run(500);
        ShadowWebView web = shadowOf(html);
        // The URL doubles as the failure message, so a wrong load shows what was loaded.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("a0/page.html"));

        // The page finishes: the event bridge goes in and the article shows
        web.getWebViewClient().onPageFinished(html, web.getLastLoadedUrl());
        // Finishing the page evaluates script in the view; the check looks for one name that
        // script contains, and the view is then visible.
        assertTrue(web.getLastEvaluatedJavascript().contains("openInNewWindow"));
        assertEquals(View.VISIBLE, html.getVisibility());

        // True means the client handled the navto link itself instead of letting the WebView load
        // it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(html, "navto://a1"));
        run(1000);
        // Chunk index 1 in the left viewport region is the second article, a1.
        assertEquals(1, find(activity, ScrollView2D.class).getChunkIndex(ScrollView2D.ViewportRegion.LEFT));
    }

    @Test
    public void webOverlayLoadsAndUnloadsWithItsArticle() throws Exception {
        // The first article carries a web overlay that starts by itself and a hyperlink button
        // whose uri moves the reader to a3.
        FolioActivity activity = open(writeIssue(_folder.getRoot(),
                "<overlay id=\"web\" type=\"webview\" source=\"page.html\" autoStart=\"true\"><bounds x=\"100\" y=\"100\" width=\"400\" height=\"300\"/></overlay>"
                        + "<overlay id=\"away\" type=\"hyperlink\" uri=\"navto://a3\"><bounds x=\"100\" y=\"600\" width=\"300\" height=\"80\"/>"
                        + "<asset tag=\"up\" source=\"link.png\" width=\"300\" height=\"80\"/></overlay>", "", "", ""));
        WebOverlayView overlay = find(activity, WebOverlayView.class);
        run(500);
        // The overlay's source is resolved against its article's folder, a0.
        assertTrue(shadowOf(overlay).getLastLoadedUrl().endsWith("a0/page.html"));

        tap(activity, find(activity, ButtonOverlayView.class));
        run(2000);

        // Leaving the article unloads the overlay by loading about:blank into it.
        assertEquals("about:blank", shadowOf(overlay).getLastLoadedUrl());
    }

    @Test
    public void inAppBrowserOpensAUrlAndGoesBackForwardAndReloads() throws Exception {
        // The browser takes the page to open from the url extra.
        Intent intent = new Intent(MainApplication.getAppContext(), InAppBrowserActivity.class).putExtra("url", "http://localhost/page");
        // setup takes the activity through its start-up lifecycle to a visible state.
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        run(200);
        View decor = browser.getWindow().getDecorView();
        WebView view = (WebView) decor.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        assertEquals("http://localhost/page", web.getLastLoadedUrl());

        // The user follows a link in the page, then goes back and forward; once the page is in, the
        // third button offers to reload it (the test WebView reports no progress, so the reload
        // itself cannot be pressed here)
        web.pushEntryToHistory("http://localhost/page");
        web.pushEntryToHistory("http://localhost/next");
        decor.findViewById(R.id.action_go_back).performClick();
        decor.findViewById(R.id.action_go_forward).performClick();
        // Progress 100 is a finished load, after which the third button offers reload.
        web.getWebChromeClient().onProgressChanged(view, 100);
        run(200);

        // Each click reached the WebView as exactly one goBack and one goForward call.
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        // The button's content description is what shows the reload offer.
        assertEquals(browser.getString(R.string.web_view_reload), decor.findViewById(R.id.action_cancel_refresh).getContentDescription());
    }
}
