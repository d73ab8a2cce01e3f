/*
 * Tests the HTML library end to end under Robolectric. Setup starts a stub HTTP server, builds
 * LibraryActivity with an AssetUtils that reads a one-entry APK made on the fly, finds the
 * HtmlLibraryView it loads and performs the page's two handshake messages over the native bridge.
 * Tests then drive the app with send and transaction, run the main looper through waitFor until
 * the app's answer arrives, and check the recorded messages with wasSent. _sent holds the app's
 * outgoing javascript: URLs in the order they were seen.
 */
package com.prilano.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.webkit.WebView;

import com.prilano.marketing.jsapi.LibraryApiMediator;
import com.prilano.marketing.library.HtmlLibraryView;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.utils.AssetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.sun.net.httpserver.HttpServer;

import stubs.server.StubServer;

/**
 * The HTML library: the publisher's page (supplied here; the app ships none) drives the app through
 * the JavaScript API. Robolectric's WebView runs no script, so the test sends what the page's script
 * would send to the bridge and reads what the app sends back (javascript: URLs the view loads).
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlLibraryTest {

    /**
     * Provides a fresh directory for the generated APK and deletes it after each test.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private HttpServer _server;
    private ActivityController<LibraryActivity> _controller;
    private WebView _view;
    private LibraryApiMediator _bridge;
    /**
     * Gets one entry per send plus one per new URL that waitFor sees, so index 1 is the app's
     * answer to the second handshake message.
     */
    private final List<String> _sent = new ArrayList<String>();

    @Before
    public void openPage() throws Exception {
        // Port 8765 is the same one the dialog test opens in the in-app browser.
        _server = StubServer.start(new File("stubs/issues"), 8765, new File("stubs/server/accounts.properties"));

        // The publisher's page: an APK holding assets/library/index.html, read by the activity's AssetUtils
        File apk = _folder.newFile("page.apk");
        // Closing the stream through try-with-resources finishes the zip so the asset manager can
        // read it. The entry is added without any content.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/library/index.html"));
        }
        // Reflection is needed because AssetManager's constructor and addAssetPath aren't public
        // API.
        final AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        _controller = Robolectric.buildActivity(LibraryActivity.class);
        // Must be set before setup(), which runs the activity's creation and loads the page
        // through these assets.
        _controller.get()._assetUtils = new AssetUtils(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        _controller.setup();

        List<HtmlLibraryView> views = new ArrayList<HtmlLibraryView>();
        LibraryStartTest.collect(_controller.get().getWindow().getDecorView(), HtmlLibraryView.class, views);
        _view = views.get(0);
        // Confirms the view loaded the page from the generated APK's library directory.
        assertEquals("file:///android_asset/library/index.html", shadowOf(_view).getLastLoadedUrl());
        // The name is the same one DpsAbstractWebView uses for its native bridge.
        _bridge = (LibraryApiMediator) shadowOf(_view).getJavascriptInterface("_adobedps_native_bridge");
        send("{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"page\"}");
        send("{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"Lib\"}");
    }

    @After
    public void stopServers() {
        _server.stop(0);
    }

    /**
     * Every event is wrapped as {"event":...}. The last loaded URL is recorded even when it is
     * unchanged, so each send adds exactly one entry.
     */
    private void send(String event) {
        _bridge.out("{\"event\":" + event + "}");
        _sent.add(shadowOf(_view).getLastLoadedUrl());
    }

    /**
     * Sends two actions in one message: adding the transaction object under its id, then calling
     * its start. data is spliced in raw, so it must be empty or begin with a comma, as in
     * ",\"folio\":\"sample-issue\"".
     */
    private void transaction(String type, String id, String data) {
        send("{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":\"add\",\"path\":\"transactionManager._allTransactions\",\"data\":{\"type\":\""
                + type + "\",\"id\":\"" + id + "\"" + data + "}},{\"action\":\"call\",\"path\":\"transactionManager._allTransactions['" + id
                + "']\",\"data\":{\"method\":\"start\"}}]}");
    }

    /** Runs the main looper task by task, keeping each message the app sends, until one holds the text. */
    private void waitFor(String text) throws InterruptedException {
        // Only the newest recorded message is checked, so the text must appear in the app's latest
        // answer. When the looper is idle, the short sleep gives background threads time to post
        // work, and the 20-second deadline fails the test with everything sent so far.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!_sent.get(_sent.size() - 1).contains(text)) {
            if (System.currentTimeMillis() > end) {
                fail(text + " not sent; sent: " + _sent);
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                String url = shadowOf(_view).getLastLoadedUrl();
                if (url != _sent.get(_sent.size() - 1)) {
                    _sent.add(url);
                }
            }
        }
    }

    /**
     * Searches every recorded message, unlike waitFor, which checks only the last one.
     */
    private boolean wasSent(String text) {
        for (String message : _sent) {
            if (message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Completes once the app sends the remove for the transaction's id, which is how the tests
     * wait for any transaction to end.
     */
    private void updateLibrary() throws InterruptedException {
        transaction("LibraryUpdateTransaction", "Lib-1", "");
        waitFor("{\"remove\":\"Lib-1\"");
    }

    @Test
    public void pageGetsTheServicesAndTheLibraryServiceListsTheServersIssues() throws Exception {
        for (String service : new String[] { "authenticationService", "libraryService", "transactionManager", "dialogService",
                "deviceService", "configurationService", "analyticsService", "settingsService" }) {
            // All eight services must be named in the app's answer to LibraryAPIReady.
            assertTrue(service, _sent.get(1).startsWith("javascript:page.input(") && _sent.get(1).contains("{\"path\":\"" + service + "\""));
        }

        updateLibrary();

        // The folio map must list the stub server's sample issue after an update.
        assertTrue(_sent.toString(), wasSent("\"path\":\"libraryService.folioMap\"") && wasSent("\"productId\":\"sample-issue\",\"title\":\"Sample Magazine\""));
    }

    @Test
    public void downloadTransactionInstallsTheIssueReportingProgressAndItsEnd() throws Exception {
        updateLibrary();
        // The download needs the library updated first so that sample-issue is in the model.
        transaction("DownloadTransaction", "Lib-2", ",\"folio\":\"sample-issue\"");
        waitFor("{\"remove\":\"Lib-2\"");

        // Expects progress reports and state updates on the transaction's path, and then a state
        // update on the folio's own path.
        assertTrue(_sent.toString(), wasSent("{\"update\":{\"step\":1,\"progress\":100},\"path\":\"transactionManager._allTransactions['Lib-2']\"}"));
        assertTrue(_sent.toString(), wasSent("{\"update\":{\"state\":400,\"step\":2},\"path\":\"transactionManager._allTransactions['Lib-2']\"}"));
        assertTrue(_sent.toString(), wasSent("\"state\":1000},\"path\":\"libraryService.folioMap['sample-issue']\""));
        // Checks the model directly that the issue and every one of its sections were installed.
        Folio folio = TestGraph.get(LibraryModel.class).getFolios().get("sample-issue");
        assertTrue(folio.isInstalled() && !folio.getSections().isEmpty());
        for (Section section : folio.getSections().values()) {
            assertTrue(section.isInstalled());
        }
    }

    @Test
    public void signInTransactionWithABadPasswordReportsItsErrorCode() throws Exception {
        // The account comes from the stub server's accounts file, and the wrong password must come
        // back as error code -150 on the transaction.
        transaction("UserSigninTransaction", "Lib-3", ",\"username\":\"reader@prilano.test\",\"password\":\"wrong\"");
        waitFor("{\"remove\":\"Lib-3\"");

        assertTrue(_sent.toString(), wasSent("{\"update\":{\"error\":{\"code\":-150}},\"path\":\"transactionManager._allTransactions['Lib-3']\"}"));
    }

    @Test
    public void dialogOpenStartsTheInAppBrowser() {
        // The started activity is checked right after the send, without running the looper.
        send("{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":\"call\",\"path\":\"dialogService\",\"data\":{\"method\":\"open\",\"url\":\"http://localhost:8765/about\"}}]}");

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost:8765/about", started.getStringExtra("url"));
    }
}
