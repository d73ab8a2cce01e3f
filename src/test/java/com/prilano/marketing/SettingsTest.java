/*
 * Tests the library's settings and about menu items while StubServer serves the stubs/issues
 * folder. openSettings and tapRow do the navigation. The library menu starts SettingsActivity,
 * which the test builds itself from the started intent. tapRow clicks rows of the first visible
 * list, matched by item or by preference key. The tests then check where a download lands, that
 * the tracker follows the analytics switch, and what the about dialog says.
 */
package com.prilano.marketing;

import static com.prilano.marketing.LibraryStartTest.collect;
import static com.prilano.marketing.LibraryStartTest.settle;
import static com.prilano.marketing.LibraryStartTest.waitForCovers;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.library.CoverView;
import com.prilano.marketing.library.settings.SettingsActivity;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.StorageLocation;
import com.prilano.marketing.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import stubs.server.StubServer;

/**
 * The library menu's settings and about. The test device has a removable card (TestMainApplication).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private HttpServer _server;
    private ActivityController<LibraryActivity> _library;

    @Before
    public void openLibrary() throws Exception {
        _server = StubServer.start(new File("stubs/issues"), 8765, new File("stubs/server/accounts.properties"));
        _library = Robolectric.buildActivity(LibraryActivity.class).setup();
    }

    @After
    public void stopServers() {
        _server.stop(0);
    }

    /** Picks the menu item and opens the settings screen it starts. */
    private Activity openSettings() {
        shadowOf(_library.get()).clickMenuItem(R.id.action_settings);
        // The settings screen is started for a result, so its intent comes from the for-result
        // queue. Pausing the library mirrors the new activity covering it; the later resume lets
        // the library see the change.
        Intent started = shadowOf(_library.get()).getNextStartedActivityForResult().intent;
        _library.pause();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    /** Taps the row of the shown list whose item is the given one, or the preference of that key. */
    private static void tapRow(View root, Object item) throws InterruptedException {
        // Up to 100 rounds of settle, about five seconds, give the list time to fill. Only the
        // first visible ListView is searched, and a row matches by equals or, for a Preference, by
        // its key.
        for (int tries = 0; tries < 100; tries++) {
            settle(root);
            List<ListView> lists = new ArrayList<ListView>();
            collect(root, ListView.class, lists);
            for (int i = 0; !lists.isEmpty() && i < lists.get(0).getCount(); i++) {
                Object row = lists.get(0).getItemAtPosition(i);
                if (row.equals(item) || row instanceof Preference && ((Preference) row).getKey().equals(item)) {
                    // The view argument is null, so only the position and the id reach the list's
                    // click handling.
                    lists.get(0).performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("No row " + item);
    }

    @Test
    public void newDownloadsGoToTheChosenStorage() throws Exception {
        CoverView cover = waitForCovers(_library.get().getWindow().getDecorView(), 20000).get(0);
        Activity settings = openSettings();
        tapRow(settings.getWindow().getDecorView(), settings.getString(R.string.preference_storage_key));
        DialogFragment selector = (DialogFragment) settings.getFragmentManager().findFragmentByTag("storageSelectorFragmentTag");
        StorageLocation card = null;
        // The loop keeps the last non-internal location, so if several removable locations are
        // listed, the last one is chosen.
        for (StorageLocation location : TestGraph.get(StorageUtils.class).getLocations()) {
            card = location.isInternal() ? card : location;
        }
        tapRow(selector.getDialog().getWindow().getDecorView(), card);
        settings.finish();
        // Settings finishes before the library resumes, in the same order as when the user goes
        // back.
        _library.resume();

        Folio folio = cover.getFolio();
        cover.findViewById(R.id.cover_button).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (!folio.isInstalled() && System.currentTimeMillis() < end) {
            settle(_library.get().getWindow().getDecorView());
        }
        assertTrue(folio.isInstalled());
        // The issue's root must lie under the chosen card, and its first article must be unpacked
        // there with its Folio.xml.
        assertTrue(folio.getRoot().getPath(), folio.getRoot().getPath().startsWith(card.getFile().getPath()));
        assertTrue(new File(folio.getArticles().get(0).getRoot(), "Folio.xml").exists());
    }

    @Test
    public void analyticsSwitchTurnsTrackingOff() throws Exception {
        // The preference is forced on first, so the tap below turns it off whatever state the
        // device started in.
        TestGraph.get(PreferencesService.class).setBoolean(R.string.preference_analytics_enabled, true);
        TrackerService tracker = TestGraph.get(TrackerService.class);
        assertTrue(tracker.getTrackerEnabled());

        Activity settings = openSettings();
        tapRow(settings.getWindow().getDecorView(), settings.getString(R.string.preference_analytics_enabled));

        assertFalse(tracker.getTrackerEnabled());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        settle(_library.get().getWindow().getDecorView());
        shadowOf(_library.get()).clickMenuItem(R.id.action_about);

        // The settle above lets the library finish starting. The latest alert dialog is then the
        // about box, and its message must contain the version string.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("32.4.0"));
    }
}
