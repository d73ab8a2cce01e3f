/*
 * Tests buying one issue and subscribing through the library, by swapping the static
 * PurchasingManager.store before and during each test. Each test copies the sample issue into a
 * fresh temporary folder, marks it paid and serves that folder. openLibrary opens LibraryActivity
 * and waits for the first library update to end. A test then clicks the cover or the subscribe
 * menu item and polls with waitFor until the folio's entitlement or the operation's state changes.
 * PayingStore is a store whose charges succeed; the plain PurchasingManager is the unpaid case.
 */
package com.prilano.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.prilano.marketing.library.CoverView;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationState;
import com.prilano.marketing.library.operation.Subscribe;
import com.prilano.marketing.model.Folio;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * Jobs 19 (buy an issue, receipts synced at library update) and 20 (subscribe) from the app's start,
 * on the shipped Amazon marketplace, with the sample issue served as a paid one. The store stand-in
 * answers unpaid unless a test puts its paying store in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** A store whose user pays: it sells every sku and hands back the receipts of what it sold. */
    static class PayingStore extends PurchasingManager {
        /**
         * getPurchaseUpdates hands out this same set, so every receipt bought, whether before or
         * after the library opens, shows up at the next update.
         */
        final Set<Receipt> _owned = new HashSet<Receipt>();

        @Override
        public String getUserId() {
            return "buyer";
        }

        @Override
        public Map<String, Item> getItemData(Set<String> skus) {
            Map<String, Item> items = new HashMap<String, Item>();
            for (String sku : skus) {
                // Every sku gets the same price and its own id as title, so every issue the
                // library asks about is priced.
                items.put(sku, new Item(sku, "$1.99", sku));
            }
            return items;
        }

        @Override
        public Receipt purchase(String sku) {
            // A sku ending in subscription gets a SUBSCRIPTION receipt whose period starts at time
            // 0 and has no end; any other sku gets an ENTITLED receipt. The token is the sku with
            // a t- prefix, for example t-sample-issue.
            Receipt receipt = sku.endsWith("subscription")
                    ? new Receipt(sku, Item.ItemType.SUBSCRIPTION, "t-" + sku, new Receipt.SubscriptionPeriod(new Date(0), null))
                    : new Receipt(sku, Item.ItemType.ENTITLED, "t-" + sku, null);
            _owned.add(receipt);
            return receipt;
        }

        @Override
        public Set<Receipt> getPurchaseUpdates() {
            return _owned;
        }
    }

    @Rule
    public TemporaryFolder _issues = new TemporaryFolder();

    private HttpServer _server;
    private LibraryActivity _activity;
    private View _root;

    @Before
    public void startServers() throws Exception {
        Path sample = new File("stubs/issues/sample-issue").toPath();
        Path issue = _issues.getRoot().toPath().resolve("sample-issue");
        try (Stream<Path> files = Files.walk(sample)) {
            // Files.walk yields each directory before its contents, so each target folder exists
            // before files are copied into it. The first path is the sample folder itself; its
            // relative path is empty, so copying it creates the issue folder.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, issue.resolve(sample.relativize(file).toString()));
            }
        }
        // Written after the copy, so it replaces any issue.properties the sample brings and the
        // served issue is always paid.
        Files.write(issue.resolve("issue.properties"), "free=false\n".getBytes());
        _server = StubServer.start(_issues.getRoot(), 8765, new File("stubs/server/accounts.properties"));
    }

    @After
    public void stopServers() {
        _server.stop(0);
        // The store is static, so it is reset here; otherwise a PayingStore would carry over into
        // the next test.
        PurchasingManager.store = new PurchasingManager();
    }

    /** Opens the library and waits for its first update to end. */
    private LibraryModel openLibrary() throws Exception {
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _root = _activity.getWindow().getDecorView();
        LibraryModel library = TestGraph.get(LibraryModel.class);
        // Waiting for no state-changing operation, as well as for folios, lets the first update
        // finish, so the store's receipts are already applied when a test looks.
        waitFor(() -> !library.getFolios().isEmpty() && library.getCurrentStateChangingOperation() == null);
        return library;
    }

    /** The paid issue's cover; the library shows it once the store has priced or entitled it. */
    private CoverView cover() throws Exception {
        return LibraryStartTest.waitForCovers(_root, 20000).get(0);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Gives up silently after 20 seconds; the assertions after each call report a timeout.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            LibraryStartTest.settle(_root);
        }
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null before any alert is shown, which the equals in the test's wait treats as
        // not yet.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void buyingWithTheStoreUnpaidFailsAndLeavesTheIssueUnentitled() throws Exception {
        // The paying store is in place while the library opens, so the cover gets a price and a
        // buy label. The swap below makes only the purchase itself fail.
        PurchasingManager.store = new PayingStore();
        openLibrary();
        CoverView cover = cover();
        Button buy = (Button) cover.findViewById(R.id.cover_button);
        assertEquals(_activity.getString(R.string.cover_buy), buy.getText().toString());
        // The Appstore's user has gone before the purchase: the stand-in answers.
        PurchasingManager.store = new PurchasingManager();

        buy.performClick();
        String failed = _activity.getString(R.string.purchase_failed);
        waitFor(() -> failed.equals(alertMessage()));

        assertEquals(failed, alertMessage());
        assertEquals("", cover.getFolio().getEntitlementType());
    }

    @Test
    public void buyingWithThePaidStoreRegistersTheReceipt() throws Exception {
        PurchasingManager.store = new PayingStore();
        openLibrary();
        CoverView cover = cover();
        Folio folio = cover.getFolio();

        cover.findViewById(R.id.cover_button).performClick();
        // The purchase sets the receipt before it lets the issue go.
        waitFor(() -> "receipt".equals(folio.getEntitlementType()) && folio.canDownload());

        assertEquals("receipt", folio.getEntitlementType());
        assertTrue(folio.canDownload());
    }

    @Test
    public void libraryUpdateRegistersTheStoresReceipts() throws Exception {
        PayingStore store = new PayingStore();
        // Bought before the library exists, so the receipt can reach the folio only through the
        // purchase updates read during the first library update.
        store.purchase("sample-issue");
        PurchasingManager.store = store;

        assertEquals("receipt", openLibrary().getFolios().get("sample-issue").getEntitlementType());
    }

    @Test
    public void subscribingWithThePaidStoreEntitlesTheIssues() throws Exception {
        PurchasingManager.store = new PayingStore();
        LibraryModel library = openLibrary();
        Folio folio = library.getFolios().get("sample-issue");

        shadowOf(_activity).clickMenuItem(R.id.action_subscribe);
        waitFor(() -> "subscription".equals(folio.getEntitlementType()));

        assertTrue(library.isCurrentlySubscribed());
        assertEquals("subscription", folio.getEntitlementType());
    }

    @Test
    public void subscribingWithTheStoreUnpaidFails() throws Exception {
        LibraryModel library = openLibrary();
        Operation<?>[] subscribe = new Operation<?>[1];
        // The listener is added before the click and keeps the operation, because
        // getCurrentStateChangingOperation no longer returns it once it has ended. The one-element
        // array lets the lambda write it.
        library.getChangedSignal().add(changes -> {
            if (library.getCurrentStateChangingOperation() instanceof Subscribe) {
                subscribe[0] = library.getCurrentStateChangingOperation();
            }
        });

        shadowOf(_activity).clickMenuItem(R.id.action_subscribe);
        // With the default, unpaid store, the subscribe operation has to end in FAILED instead of
        // staying in progress.
        waitFor(() -> subscribe[0] != null && subscribe[0].getState() == OperationState.FAILED);

        assertEquals(OperationState.FAILED, subscribe[0].getState());
        assertFalse(library.isCurrentlySubscribed());
    }
}
