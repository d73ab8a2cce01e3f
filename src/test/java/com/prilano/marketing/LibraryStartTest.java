/*
 * Drives LibraryActivity end to end under Robolectric while StubServer serves the issues folder,
 * and reads results straight off the view tree. The static helpers are shared with PurchaseTest
 * and SettingsTest: settle pumps the main looper and gives background threads time, collect walks
 * the visible views, and waitForCovers repeats both until covers with a folio appear. The tests
 * compare the listed covers with the folder, check the metered-network prompt across a rotation,
 * and download an issue and then open it in the reader.
 */
package com.prilano.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.library.CoverView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import stubs.server.StubServer;

/**
 * The app's start, as a user sees it: the stand-in servers serve a folder of issues (system property
 * "issues", default stubs/issues), the app starts from MainApplication with its real module and
 * LibraryActivity opens. The screen goes to target/start/library.png and its visible text to
 * target/start/library.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class LibraryStartTest {

    /**
     * Read once when the class loads, so the count assertion in libraryListsTheServersIssues looks
     * at the same folder the server was started on.
     */
    private static final File ISSUES = new File(System.getProperty("issues", "stubs/issues"));

    private HttpServer _server;

    @Before
    public void startServers() throws Exception {
        // A new server on fixed port 8765 for each test, stopped after it, so the port is free
        // again for the next test.
        _server = StubServer.start(ISSUES, 8765, new File("stubs/server/accounts.properties"));
    }

    @After
    public void stopServers() {
        _server.stop(0);
    }

    /** Runs the main looper until the library lists covers or the time is up. */
    static List<CoverView> waitForCovers(View root, long millis) throws InterruptedException {
        List<CoverView> covers = new ArrayList<CoverView>();
        // The deadline is checked only between rounds, so the last round may run slightly past it.
        // On timeout the list comes back empty rather than throwing, and a caller that calls
        // get(0) fails there.
        long end = System.currentTimeMillis() + millis;
        while (covers.isEmpty() && System.currentTimeMillis() < end) {
            settle(root);
            collect(root, CoverView.class, covers);
            // A cover whose folio is not bound yet does not count, so the loop keeps going until
            // at least one cover carries real data.
            covers.removeIf(c -> c.getFolio() == null);
        }
        return covers;
    }

    /** Lets the background work post its results to the screen. */
    static void settle(View root) throws InterruptedException {
        // Runs the tasks already queued on the main looper. The 50 ms sleep then lets executor
        // threads finish and post more work, which only the next call runs, so callers loop over
        // settle instead of calling it once.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    static <T> void collect(View view, Class<T> type, List<T> found) {
        // INVISIBLE and GONE views are skipped along with their whole subtree, so hidden covers or
        // labels are never counted. The walk is depth first, with each parent before its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void libraryListsTheServersIssues() throws Exception {
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        List<CoverView> covers = waitForCovers(root, 20000);
        // Forty more rounds, at least two seconds, give cover images and titles time to arrive
        // after the first cover shows.
        for (int i = 0; i < 40; i++) {
            settle(root);
        }

        File out = new File("target/start");
        out.mkdirs();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode set on the
        // class is what makes draw put real pixels into it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream png = new FileOutputStream(new File(out, "library.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        List<TextView> texts = new ArrayList<TextView>();
        // Buttons are TextViews too, so their labels go into the text file along with the titles;
        // views with empty text are left out below.
        collect(root, TextView.class, texts);
        StringBuilder text = new StringBuilder();
        for (TextView t : texts) {
            if (t.getText().length() > 0) {
                text.append(t.getText()).append('\n');
            }
        }
        Files.write(new File(out, "library.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        // One cover for each issue of the folder, with its title on the screen
        assertEquals(ISSUES.listFiles(f -> new File(f, "Folio.xml").isFile()).length, covers.size());
        for (CoverView cover : covers) {
            assertTrue(text.toString(), text.toString().contains(cover.getFolio().getMagazineTitle()));
        }
    }

    /** The last metered-network prompt shown. */
    private static AlertDialog meteredPrompt() {
        // Keeps the last matching dialog rather than the first, because after a rotation the shown
        // dialogs still include the earlier prompt. Returns null when none matches.
        AlertDialog prompt = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && MainApplication.getAppContext().getString(R.string.metered_connection_title)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                prompt = (AlertDialog) dialog;
            }
        }
        return prompt;
    }

    /** On a metered network an empty library asks before it updates, again after a rotation too. */
    @Test
    public void onAMeteredNetworkTheLibraryAsksFirstAlsoAfterARotation() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        settle(controller.get().getWindow().getDecorView());
        AlertDialog asked = meteredPrompt();
        assertTrue(asked.isShowing());

        // recreate destroys the activity and builds a new one, as a rotation does. assertNotSame
        // then proves the new activity showed a prompt of its own and did not reuse the old
        // dialog.
        controller.recreate();
        View root = controller.get().getWindow().getDecorView();
        settle(root);
        AlertDialog askedAgain = meteredPrompt();
        assertNotSame(asked, askedAgain);
        assertTrue(askedAgain.isShowing());

        askedAgain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(waitForCovers(root, 20000).isEmpty());
    }

    @Test
    public void tapOnAFreeIssuesCoverDownloadsItAndViewReadsIt() throws Exception {
        View root = Robolectric.buildActivity(LibraryActivity.class).setup().get().getWindow().getDecorView();
        CoverView cover = waitForCovers(root, 20000).get(0);
        Button button = (Button) cover.findViewById(R.id.cover_button);
        assertEquals("Download", button.getText().toString());

        button.performClick();
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 seconds for the download to finish. One more settle afterwards lets the
        // button's label catch up with the folio's new state.
        while (!cover.getFolio().isViewable() && System.currentTimeMillis() < end) {
            settle(root);
        }
        settle(root);
        assertTrue(cover.getFolio().isViewable());
        assertEquals("View", button.getText().toString());

        // View opens the reader, drawn with its table of contents.
        button.performClick();
        // The View click only records the intent it starts; the test builds FolioActivity from
        // that intent itself.
        Intent view = shadowOf(MainApplication.getApplication()).getNextStartedActivity();
        FolioActivity reader = Robolectric.buildActivity(FolioActivity.class, view).setup().get();
        assertEquals(3, ((ListView) reader.findViewById(R.id.toc_view)).getAdapter().getCount());
    }
}
