/*
 * Drives the started app's TrackerService under Robolectric and checks it through what it logs
 * under the "ADMS_Measurement" tag. Each test first answers the real opt-in dialog and cycles an
 * activity, so the tracker sees an app start with the answer already stored. hits() then drains
 * every looper before it reads the log, so events handled on another thread are counted. The
 * checks match substrings of the logged text rather than whole lines, so a hit's other fields may
 * vary.
 */
package com.prilano.marketing.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.SharedPreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The started app's tracker, as far as the measurement stand-in, which logs what it is given. */
@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {

    /** The user answers the opt-in prompt, then the app comes back to the front: an activity start. */
    private TrackerService answerOptInAndRestart(boolean allow) {
        // setup() takes the activity through create, start and resume before it is made the app's
        // current activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        MainApplication.setCurrentActivity(controller.get());
        TrackerServiceUtils prompt = new TrackerServiceUtils();
        // The prompt is built outside the graph, so its preferences service is set by hand; the
        // answer it stores is what separates the allow and decline tests.
        prompt._preferencesService = new PreferencesService(new SharedPreferencesFactory());
        prompt.showEnableUsageTrackerPrompt(controller.get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(allow ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's handlers are posted to the main looper and run only once it idles.
        shadowOf(Looper.getMainLooper()).idle();
        // The pause, stop, start and resume steps bring the app back to the front, which the first
        // test expects to be logged as an App Start with event2.
        controller.pause().stop().start().resume();
        // The tracker is fetched from the app's graph after the restart, so the calls below reach
        // the tracker the app itself is given.
        return MainApplication.getApplication().getApplicationGraph().get(TrackerService.class);
    }

    /** The hits the stand-in recorded, once the tracker's thread has handled every event. */
    private List<String> hits() {
        // Idling every looper, not just the main one, lets the tracker's thread finish before the
        // log is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADMS_Measurement")) {
            hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void activityStartAndFolioViewReachTheMeasurement() {
        TrackerService tracker = answerOptInAndRestart(true);
        tracker.setFolio("folio-1", "Spring", PurchaseType.FREE, null, null, SupportedOrientations.BOTH);
        tracker.setArticleInformation("Cover", false, 0, LayoutType.HORIZONTAL);
        tracker.trackFolioContentView(0);

        // The hits are joined with newlines so that a failed assertion prints all of them as its
        // message.
        String hits = String.join("\n", hits());
        assertTrue(hits, hits.contains("track {appState=App Start,") && hits.contains("events=event2,"));
        assertTrue(hits, hits.contains("startActivity android.app.Activity"));
        assertTrue(hits, hits.contains("track {appState=Folio Content View | Spring | Cover,")
                && hits.contains("eVar11=folio-1, eVar12=Spring, eVar13=free,")
                && hits.contains("events=event25,event27, offline=true, prop1=View | Spring | Cover | 0, rsid=adp.sj.sec,prilanoanalytics,"));
    }

    @Test
    public void aPurchasePricedWithThousandsSeparatorsReportsTheWholePrice() {
        TrackerService tracker = answerOptInAndRestart(true);
        // Three prices in different local formats go through the same purchase call; only the
        // reported number is checked.
        tracker.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, "yen-issue", "folio-2", "Winter", "¥1,200", null, null);
        tracker.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, "euro-issue", "folio-3", "Autumn", "1.234,50 €", null, null);
        tracker.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, "euro-issue", "folio-4", "Summer", "4,99 €", null, null);

        String hits = String.join("\n", hits());
        // "¥1,200" drops its grouping comma and its currency sign, giving quantity 1 and price
        // 1200 after the product ";yen-issue.".
        assertTrue(hits, hits.contains(";yen-issue.") && hits.contains(";1;1200,"));
        // In the euro prices the period groups thousands and the comma marks decimals: "1.234,50
        // €" gives 1234.50, while "4,99 €", with no grouping, gives 4.99.
        assertTrue(hits, hits.contains(";1;1234.50,") && hits.contains(";1;4.99,"));
    }

    @Test
    public void nothingIsTrackedWhenTheOptInIsDeclined() {
        TrackerService tracker = answerOptInAndRestart(false);
        tracker.trackFolioContentView(0);
        // After a decline not even the activity start is logged, so the list of hits is empty.
        assertEquals(new ArrayList<String>(), hits());
    }
}
