/*
 * Each test writes a folder issue whose articles hold the overlay XML given, opens it in
 * FolioActivity through ReaderFixture, then taps, drags or lets time pass and checks the shown
 * views. find waits until a view of the type is laid out, run advances the main looper in 50 ms
 * steps, and tap waits past the double-tap time, so a test opens, finds, acts, then runs before it
 * asserts. BOUNDS and SLIDES hold the XML shared by the tests: a 400x300 box at x 100 and two
 * 400x300 frames whose images ReaderFixture copies beside every article.
 */
package com.prilano.marketing.content.overlays;

import static com.prilano.marketing.content.overlays.ReaderFixture.drag;
import static com.prilano.marketing.content.overlays.ReaderFixture.find;
import static com.prilano.marketing.content.overlays.ReaderFixture.open;
import static com.prilano.marketing.content.overlays.ReaderFixture.run;
import static com.prilano.marketing.content.overlays.ReaderFixture.tap;
import static com.prilano.marketing.content.overlays.ReaderFixture.writeIssue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.View;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.delegates.IPlayable;
import com.prilano.marketing.folioview.FolioActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Overlays as the reader shows them in an article: binding actions, slideshows, image sequences,
 * audio, video and links.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    /**
     * The y is filled in with String.format so that overlays on one page can be stacked: at y 100
     * an overlay spans to 400, so a second one at y 400 or 500 starts below it.
     */
    private static final String BOUNDS = "<bounds x=\"100\" y=\"%d\" width=\"400\" height=\"300\"/>";
    /**
     * Frame ids and sizes match the slide1.png and slide2.png that writeIssue copies into each
     * article.
     */
    private static final String SLIDES = "<asset id=\"slide1\" source=\"slide1.png\" width=\"400\" height=\"300\"/>"
            + "<asset id=\"slide2\" source=\"slide2.png\" width=\"400\" height=\"300\"/>";

    /**
     * Each test gets a fresh folder that is deleted after it, so the issues never share files.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Writes a single article, a0, that holds the given overlays.
     */
    private FolioActivity openArticle(String overlays) throws Exception {
        return open(writeIssue(_folder.getRoot(), overlays));
    }

    /**
     * A full-size image overlay that the container tests list as the member of one state.
     */
    private static String image(String id, String source) {
        return "<overlay id=\"" + id + "\" type=\"image\"><bounds x=\"0\" y=\"0\" width=\"400\" height=\"300\"/>"
                + "<asset source=\"" + source + "\" width=\"400\" height=\"300\"/></overlay>";
    }

    /**
     * A button at y 600, from 600 to 900 and so below every other overlay in these tests, with the
     * bindings XML inserted as given.
     */
    private static String button(String id, String bindings) {
        return "<overlay id=\"" + id + "\" type=\"button\">" + String.format(BOUNDS, 600)
                + "<asset tag=\"normal\" source=\"link.png\" width=\"300\" height=\"80\"/><bindings>" + bindings + "</bindings></overlay>";
    }

    @Test
    public void buttonClickChangesTheStateOfAMultiStateOverlay() throws Exception {
        // Container c1 starts in state s1, which shows only i1; the button's click binding changes
        // c1 to s2.
        FolioActivity activity = openArticle("<overlay id=\"c1\" type=\"container\" defaultState=\"s1\">" + String.format(BOUNDS, 100)
                + "<overlays>" + image("i1", "slide1.png") + image("i2", "slide2.png") + "</overlays>"
                + "<states><state id=\"s1\"><member id=\"i1\"/></state><state id=\"s2\"><member id=\"i2\"/></state></states></overlay>"
                + button("b1", "<onEvent type=\"click\"><changeState target=\"c1\" state=\"s2\"/></onEvent>"));
        MultiStateOverlayView states = find(activity, MultiStateOverlayView.class);
        // Child 0 is i1 and child 1 is i2, in the order of the container's overlays list, and only
        // the default state's member is visible.
        assertEquals(View.VISIBLE, states.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, states.getChildAt(1).getVisibility());

        // run(1000) gives the state change time to finish before the visibilities are read again.
        tap(activity, find(activity, ButtonOverlayView.class));
        run(1000);

        assertEquals(View.INVISIBLE, states.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, states.getChildAt(1).getVisibility());
    }

    @Test
    public void slideshowPlaysToItsNextState() throws Exception {
        // The slideshow starts by itself with a 0.5 transition and one loop, and stops at its last
        // slide; after two seconds the second slide must be the one shown.
        FolioActivity activity = openArticle("<overlay id=\"show\" type=\"slideshow\" autoStart=\"true\" autoTransitionDuration=\"0.5\" loopCount=\"1\" autoPlayStopAtLast=\"true\">"
                + String.format(BOUNDS, 100) + "<displayBounds x=\"0\" y=\"0\" width=\"400\" height=\"300\"/>" + SLIDES + "</overlay>");
        MultiStateOverlayView slideshow = find(activity, MultiStateOverlayView.class);
        assertEquals(View.VISIBLE, slideshow.getChildAt(0).getVisibility());

        run(2000);

        assertEquals(View.INVISIBLE, slideshow.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, slideshow.getChildAt(1).getVisibility());
    }

    @Test
    public void imageSequenceStepsWithADrag() throws Exception {
        FolioActivity activity = openArticle("<overlay id=\"turn\" type=\"360\" circularViewEnabled=\"false\">" + String.format(BOUNDS, 100) + SLIDES + "</overlay>");
        ImageSequenceOverlayView sequence = find(activity, ImageSequenceOverlayView.class);
        // The current frame is read through the private _frame field.
        Field frame = ImageSequenceOverlayView.class.getDeclaredField("_frame");
        frame.setAccessible(true);
        // Layout must finish first, since drag takes its start point and distance from the view's
        // location and width.
        run(1000);

        // A leftward drag of the view's full width moves the sequence from frame 0 to frame 1.
        drag(activity, sequence, -sequence.getWidth());

        assertEquals(1, frame.getInt(sequence));
    }

    @Test
    public void imageSequenceWithLandscapeFramesOnlyAutoStartsInPortraitWithoutAFault() throws Exception {
        // Every frame is marked landscape while ReaderFixture writes a portrait-only issue, so no
        // frame fits the orientation shown; the test only asks that autostart leaves the view
        // attached to the window.
        FolioActivity activity = openArticle("<overlay id=\"turn\" type=\"360\" autoStart=\"true\">" + String.format(BOUNDS, 100)
                + SLIDES.replace("<asset ", "<asset orientation=\"landscape\" ") + "</overlay>");
        ImageSequenceOverlayView sequence = find(activity, ImageSequenceOverlayView.class);

        run(1000);

        assertTrue(sequence.isAttachedToWindow());
    }

    @Test
    public void flickOnASlideshowOrAnImageSequenceStepsItAndKeepsTheArticle() throws Exception {
        // The empty second string writes an empty article a1, so a drag that turned the page would
        // have a next article to go to.
        FolioActivity activity = open(writeIssue(_folder.getRoot(),
                "<overlay id=\"show\" type=\"slideshow\">" + String.format(BOUNDS, 100) + "<displayBounds x=\"0\" y=\"0\" width=\"400\" height=\"300\"/>" + SLIDES + "</overlay>"
                + "<overlay id=\"turn\" type=\"360\" circularViewEnabled=\"true\">" + String.format(BOUNDS, 500) + SLIDES + "</overlay>", ""));
        MultiStateOverlayView slideshow = find(activity, MultiStateOverlayView.class);
        ImageSequenceOverlayView sequence = find(activity, ImageSequenceOverlayView.class);
        run(1000);

        int[] before = new int[2];
        int[] after = new int[2];
        // Each overlay is dragged 300 px left; an unchanged screen x afterwards shows that the
        // article stayed put instead of paging to a1.
        for (View overlay : new View[] {slideshow, sequence}) {
            overlay.getLocationOnScreen(before);
            drag(activity, overlay, -300);
            run(1000);
            overlay.getLocationOnScreen(after);
            assertEquals(before[0], after[0]);
        }
        // The slideshow's flick stepped it on to its second slide.
        assertEquals(View.VISIBLE, slideshow.getChildAt(1).getVisibility());
    }

    @Test
    public void panZoomImagePansAfterATapAndADoubleTapResetsIt() throws Exception {
        // The description lets the test find the pan view by content description, since no view
        // class is named for it here.
        FolioActivity activity = openArticle("<overlay id=\"pan\" type=\"imagepan\" description=\"pan\">" + String.format(BOUNDS, 100)
                + "<initialViewport x=\"0\" y=\"0\" width=\"400\" height=\"300\"/><asset source=\"slide1.png\" width=\"800\" height=\"600\"/></overlay>");
        run(1000);
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, "pan", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View pan = found.get(0);

        // After the first tap, a 100 px leftward drag moves the content, so scrollX grows above 0.
        tap(activity, pan);
        drag(activity, pan, -100);
        run(500);
        assertTrue(pan.getScrollX() > 0);

        // Two zero-distance drags with no 500 ms wait between them, each touch taking only 20 ms,
        // fall within the double-tap time and form a double tap, which resets scrollX to 0.
        drag(activity, pan, 0);
        drag(activity, pan, 0);
        run(500);
        assertEquals(0, pan.getScrollX());
    }

    /**
     * The %s takes the background flag, so one template serves both audio tests.
     */
    private static final String AUDIO = "<overlay id=\"song\" type=\"audio\" source=\"song.mp3\" continuePlayingInBackground=\"%s\">"
            + String.format(BOUNDS, 100) + "<asset tag=\"play\" source=\"slide1.png\" width=\"400\" height=\"300\"/></overlay>";

    private AudioOverlayView openAudio(boolean background) throws Exception {
        // Robolectric's media player reports 60000 ms of audio with no preparation delay, so
        // playback cannot end during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return find(openArticle(String.format(AUDIO, background)), AudioOverlayView.class);
    }

    @Test
    public void audioOverlayTapPlaysAndASecondTapPauses() throws Exception {
        AudioOverlayView audio = openAudio(false);
        FolioActivity activity = (FolioActivity) audio.getContext();

        // The first tap starts playback and the second pauses it, and each tap waits past the
        // double-tap time so the two stay separate.
        tap(activity, audio);
        assertEquals(IPlayable.PlayState.PLAYING, audio.getPlayDelegate().getPlayState());
        tap(activity, audio);
        assertEquals(IPlayable.PlayState.PAUSED, audio.getPlayDelegate().getPlayState());
    }

    @Test
    public void backgroundAudioShowsItsNotificationAndPausesWhenAudioBecomesNoisy() throws Exception {
        AudioOverlayView audio = openAudio(true);
        tap((FolioActivity) audio.getContext(), audio);

        // With continuePlayingInBackground true, playing starts BackgroundAudioService through the
        // application.
        Intent service = shadowOf(MainApplication.getApplication()).getNextStartedService();
        assertEquals(BackgroundAudioService.class.getName(), service.getComponent().getClassName());

        // The app context broadcast stands for headphones being unplugged, and run(200) lets the
        // receiver act before the state is read.
        MainApplication.getAppContext().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(200);
        assertEquals(IPlayable.PlayState.PAUSED, audio.getPlayDelegate().getPlayState());
    }

    @Test
    public void videoOverlayPlaysAndGoesFullscreen() throws Exception {
        // A 60 second clip with no preparation delay keeps the video playing while the fullscreen
        // button is clicked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        FolioActivity activity = openArticle("<overlay id=\"film\" type=\"video\" source=\"film.mp4\" showControlsByDefault=\"true\">"
                + String.format(BOUNDS, 100) + "</overlay>");
        VideoOverlayView video = find(activity, VideoOverlayView.class);

        tap(activity, video);
        assertEquals(IPlayable.PlayState.PLAYING, video.getPlayDelegate().getPlayState());

        // The controls are shown by default, so the fullscreen toggle can be clicked right away;
        // the next activity is read from the reader activity's shadow.
        video.findViewById(com.prilano.marketing.R.id.button_toggle_fullscreen).performClick();
        run(200);
        assertEquals(FullscreenVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSequenceGoesOnWhenTheVideoItStartedHasPlayed() throws Exception {
        // A one-second clip lets the sequence's start step finish within run(3000), after which
        // the next step, changeState to s2, runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The video sits at y 100 and the container at y 400, so neither covers the button at y
        // 600.
        FolioActivity activity = openArticle("<overlay id=\"film\" type=\"video\" source=\"film.mp4\">" + String.format(BOUNDS, 100) + "</overlay>"
                + "<overlay id=\"c1\" type=\"container\" defaultState=\"s1\">" + String.format(BOUNDS, 400)
                + "<overlays>" + image("i1", "slide1.png") + image("i2", "slide2.png") + "</overlays>"
                + "<states><state id=\"s1\"><member id=\"i1\"/></state><state id=\"s2\"><member id=\"i2\"/></state></states></overlay>"
                + button("b1", "<onEvent type=\"click\"><group type=\"sequence\"><start target=\"film\"/><changeState target=\"c1\" state=\"s2\"/></group></onEvent>"));
        MultiStateOverlayView states = find(activity, MultiStateOverlayView.class);

        tap(activity, find(activity, ButtonOverlayView.class));
        // Robolectric's TextureView gets no surface from a display; the video view is given one.
        find(activity, CustomVideoView.class).onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        // Three seconds covers the one-second clip plus the state change after it.
        run(3000);

        // Reaching s2 shows that the sequence waited for the video and then went on.
        assertEquals(View.VISIBLE, states.getChildAt(1).getVisibility());
    }

    @Test
    public void aVideoWhoseFileIsMissingStopsPlaying() throws Exception {
        // writeIssue copies only images and page.html, so there is no film.mp4 in the article for
        // the player to open.
        FolioActivity activity = openArticle("<overlay id=\"film\" type=\"video\" source=\"film.mp4\">" + String.format(BOUNDS, 100) + "</overlay>");
        VideoOverlayView video = find(activity, VideoOverlayView.class);

        tap(activity, video);
        find(activity, CustomVideoView.class).onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        run(200);

        // Once the surface arrives and the player cannot open its source, the delegate is left
        // PAUSED instead of PLAYING.
        assertEquals(IPlayable.PlayState.PAUSED, video.getPlayDelegate().getPlayState());
    }

    /**
     * A localhost address, so resolving the link never reaches an outside host.
     */
    private static final String LINK = "http://localhost/elsewhere";

    @Test
    public void hyperlinkOverlayAsksBeforeItLeavesTheApp() throws Exception {
        FolioActivity activity = openArticle("<overlay id=\"out\" type=\"hyperlink\" uri=\"" + LINK + "\" requestNavigationConfirmation=\"true\">"
                + String.format(BOUNDS, 100) + "<asset tag=\"up\" source=\"link.png\" width=\"300\" height=\"80\"/></overlay>");

        // A fake browser is registered for the VIEW intent on this URL, so the link has an
        // activity to open.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), browser);

        // The hyperlink overlay is shown as a ButtonOverlayView, so it is found by that class.
        tap(activity, find(activity, ButtonOverlayView.class));
        run(500);

        // The confirmation dialog is shown and nothing is started until it is answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertNull(shadowOf(MainApplication.getApplication()).getNextStartedActivity());
        // Confirming starts the VIEW intent through the application.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(200);
        assertEquals(Intent.ACTION_VIEW, shadowOf(MainApplication.getApplication()).getNextStartedActivity().getAction());
    }
}
