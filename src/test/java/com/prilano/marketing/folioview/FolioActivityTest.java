/*
 * Runs FolioActivity under Robolectric at a 768x1024 portrait size on the sample issue. The tests
 * drive it with drags, taps, synthesized touch streams, table-of-contents clicks and navigation
 * URIs, then read which article has the focus from the folio's scroll position. Articles parse in
 * the background, so the tests poll by calling ReaderFixture.run in short steps until a manifest
 * is loaded, an overlay is fully ready or a slide turns visible. Each polling loop is bounded, so
 * a stuck condition cannot hang the test. The last two tests start the reader on an unreadable
 * folder and from a folder picked in the sdcard browser.
 */
package com.prilano.marketing.folioview;

import static com.prilano.marketing.content.overlays.ReaderFixture.drag;
import static com.prilano.marketing.content.overlays.ReaderFixture.find;
import static com.prilano.marketing.content.overlays.ReaderFixture.run;
import static com.prilano.marketing.content.overlays.ReaderFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.prilano.marketing.R;
import com.prilano.marketing.content.delegates.IContentLifecycle.ReadyState;
import com.prilano.marketing.content.overlays.ButtonOverlayView;
import com.prilano.marketing.content.overlays.MultiStateOverlayView;
import com.prilano.marketing.content.overlays.ReaderFixture;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.placeholder.SdcardBrowserActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The reader on the sample issue (stubs/issues/sample-issue: welcome with a navto://gallery link,
 * a two-page smooth-scrolling gallery, back-page), opened as a folder through folio_dir and
 * driven by touches, as a reader would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-port")
public class FolioActivityTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private FolioActivity _activity;
    private Folio _folio;
    private View _folioView;

    /**
     * Waits for every article manifest before a test starts, so page counts and overlay views
     * exist when touches arrive; the returned description is not needed here.
     */
    private void openIssueFolder() throws Exception {
        _activity = ReaderFixture.open(new File("stubs/issues/sample-issue"));
        _folio = _activity._viewModel.getCurrentFolio();
        _folioView = _activity.findViewById(R.id.folio_view);
        describeWhenParsed(_folio);
    }

    /** The issue's id, title and articles (id, title, pages), once its articles are parsed. */
    private static String describeWhenParsed(Folio folio) throws Exception {
        List<String> articles = new ArrayList<String>();
        for (Article article : folio.getArticles()) {
            // Polls up to 100 times per article; after that the article is described as it stands.
            for (int i = 0; i < 100 && !article.isArticleManifestLoaded(); i++) {
                run(100);
            }
            // Each article becomes id:title:pageCount, e.g. gallery:Gallery:2 for the two-page
            // gallery, listed after the folio id and magazine title.
            articles.add(article.getId() + ":" + article.getTitle() + ":" + article.getPortraitTiles().size());
        }
        return folio.getId() + " " + folio.getMagazineTitle() + " " + articles;
    }

    private String focusArticle() {
        // The focus index is a position in the folio's article list: 0 is welcome, 1 gallery and 2
        // back-page for the sample issue.
        return _folio.getArticles().get(_folio.getScrollPosition().getFocusIndex()).getId();
    }

    @Test
    public void swipeMovesToTheNextArticleAndScrollsWithinIt() throws Exception {
        openIssueFolder();
        assertEquals(3, _folio.getArticles().size());
        assertEquals("welcome", focusArticle());

        // A leftward drag of 500 pixels across the folio view moves to the next article; the
        // positive drag later moves back.
        drag(_activity, _folioView, -500);
        run(1000);
        assertEquals("gallery", focusArticle());

        // The gallery's slideshow, on its second page, is loaded ahead within the reader's memory budget.
        MultiStateOverlayView slideshow = find(_activity, MultiStateOverlayView.class);
        // Loading ahead is asynchronous, so this waits up to 50 steps for the slideshow's
        // lifecycle to reach FULL before asserting it.
        for (int i = 0; i < 50 && slideshow.getLifecycleDelegate().getReadyState() != ReadyState.FULL; i++) {
            run(100);
        }
        assertEquals(ReadyState.FULL, slideshow.getLifecycleDelegate().getReadyState());

        // An upward flick goes to the gallery's own pages, not to the folio.
        Article gallery = _folio.getArticles().get(1);
        // Builds a five-event vertical flick at x=384: DOWN at y=900, MOVEs at 750, 600 and 450,
        // then UP at 300, each 20 ms apart. All share one down time, as events of one gesture
        // must.
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * step, action, 384, 900 - 150 * step, 0);
            _activity.dispatchTouchEvent(event);
            // Obtained events come from a shared pool, so each one is returned after dispatch.
            event.recycle();
        }
        run(1000);
        assertEquals("gallery", focusArticle());
        // A positive offset inside the gallery shows that the flick scrolled the article itself
        // while the folio focus stayed put.
        assertTrue(gallery.getScrollPosition().getOffset() > 0);
        // Its slideshow, now in view, plays to its second slide.
        for (int i = 0; i < 50 && slideshow.getChildAt(1).getVisibility() != View.VISIBLE; i++) {
            run(100);
        }
        assertEquals(View.VISIBLE, slideshow.getChildAt(1).getVisibility());

        drag(_activity, _folioView, 500);
        run(1000);
        assertEquals("welcome", focusArticle());
    }

    @Test
    public void tocTapGoesToItsArticle() throws Exception {
        openIssueFolder();
        ListView toc = (ListView) _activity.findViewById(R.id.toc_view);
        // Clicking row 2 with id 2 selects the third entry, back-page. The row view comes from the
        // adapter, so the click carries a real view.
        toc.performItemClick(toc.getAdapter().getView(2, null, toc), 2, 2);
        run(1000);

        assertEquals("back-page", focusArticle());
    }

    @Test
    public void navtoLinkGoesToTheNamedArticleAndLastviewComesBack() throws Exception {
        openIssueFolder();
        // Tapping the first button overlay found follows welcome's link to gallery at once,
        // without running the clock, and must not bring up the action bar.
        tap(_activity, find(_activity, ButtonOverlayView.class));
        assertEquals("gallery", focusArticle());
        assertFalse(_activity.getActionBar().isShowing());

        // lastview returns to the article shown before the link was followed.
        _activity._navigationController.handleGoToUri(Uri.parse("goto://FolioNavigation/lastview"));
        run(1000);
        assertEquals("welcome", focusArticle());

        // Links without an authority lead nowhere.
        _activity._navigationController.handleNavToUri(Uri.parse("navto:gallery"));
        _activity._navigationController.handleGoToUri(Uri.parse("goto:lastview"));
        run(1000);
        assertEquals("welcome", focusArticle());
    }

    /** No view holds the focus, as on a touch screen. */
    @Test
    public void hudShowsOnATapAndHidesOnTheNext() throws Exception {
        openIssueFolder();
        assertFalse(_activity.getActionBar().isShowing());
        tap(_activity, _folioView);
        assertTrue(_activity.getActionBar().isShowing());
        tap(_activity, _folioView);
        assertFalse(_activity.getActionBar().isShowing());
    }

    /** As the first reader since the start, it finishes; a good folder still opens after it. */
    @Test
    public void folderWithoutAReadableIssueClosesTheReader() throws Exception {
        // A Folio.xml cut off after its first tag makes the folder unreadable.
        File broken = _tmp.newFolder("broken");
        Files.write(new File(broken, "Folio.xml").toPath(), "<folio".getBytes(StandardCharsets.UTF_8));
        ActivityController<FolioActivity> reader = Robolectric.buildActivity(FolioActivity.class,
                new Intent().putExtra("folio_dir", broken.getAbsolutePath())).create();
        // create() alone is enough, because the activity is already finishing when onCreate
        // returns.
        assertTrue(reader.get().isFinishing());
        // Android goes from a finish() in onCreate straight to onDestroy
        reader.destroy();

        openIssueFolder();
        assertEquals("welcome", focusArticle());
    }

    @Test
    public void folderChosenInTheSdcardBrowserReadsAsTheSameIssue() throws Exception {
        SdcardBrowserActivity browser = Robolectric.buildActivity(SdcardBrowserActivity.class).setup().get();
        // The browser answers a folder choice by starting an activity. Its intent, read from the
        // shadow, launches the reader unchanged.
        browser.onFileSelected(new File("stubs/issues/sample-issue").getAbsoluteFile());
        Intent intent = shadowOf(browser).getNextStartedActivity();
        FolioActivity reader = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();

        // The issue reads the same as through folio_dir: three articles in order, with the
        // gallery's two pages.
        assertEquals("sample-issue Sample Magazine [welcome:Welcome:1, gallery:Gallery:2, back-page:Back Page:1]",
                describeWhenParsed(reader._viewModel.getCurrentFolio()));
    }
}
