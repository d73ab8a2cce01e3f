package com.prilano.marketing.content.overlays;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.folioview.FolioActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Writes an issue of one-page articles (the page and images copied from the sample issue; each
 * article holds the overlays given), opens it in the reader as a folder, like
 * SdcardBrowserActivity does, and touches the views it shows.
 */
public final class ReaderFixture {

    private static final File SAMPLE = new File("stubs/issues/sample-issue");

    private ReaderFixture() {
    }

    /**
     * Articles a0, a1, ... hold the given overlay XML; a page, slide1.png, slide2.png, link.png and
     * page.html (a link to the next article) are beside each.
     */
    public static File writeIssue(File dir, String... overlays) throws Exception {
        return writeIssue(dir, false, overlays);
    }

    /**
     * With htmlFirst, the first article's page is page.html.
     */
    public static File writeIssue(File dir, boolean htmlFirst, String... overlays) throws Exception {
        StringBuilder stacks = new StringBuilder();
        for (int i = 0; i < overlays.length; i++) {
            File article = new File(dir, "a" + i);
            article.mkdirs();
            for (String image : new String[] {"gallery/p1.png", "gallery/slide1.png", "gallery/slide2.png", "welcome/link.png"}) {
                Files.copy(new File(SAMPLE, image).toPath(), new File(article, new File(image).getName()).toPath());
            }
            write(new File(article, "page.html"), "<html><body><a href=\"navto://a" + (i + 1) + "\">next</a></body></html>");
            String page = htmlFirst && i == 0 ? "type=\"web\" source=\"page.html\"" : "type=\"raster\" source=\"p1.png\"";
            write(new File(article, "Folio.xml"), "<folio id=\"a" + i + "\" version=\"2.0.0\" orientation=\"portrait\" targetDimensions=\"1024x768\">"
                    + "<contentStacks><contentStack id=\"a" + i + "\" layout=\"vertical\"><assets><asset orientation=\"portrait\">"
                    + "<content " + page + " width=\"768\" height=\"1024\"/></asset></assets>"
                    + "<overlays>" + overlays[i] + "</overlays></contentStack></contentStacks></folio>");
            stacks.append("<contentStack id=\"a").append(i).append("\"/>");
        }
        write(new File(dir, "Folio.xml"), "<folio id=\"test-issue\" version=\"2.0.0\" orientation=\"portrait\" targetDimensions=\"1024x768\">"
                + "<contentStacks>" + stacks + "</contentStacks></folio>");
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static FolioActivity open(File issue) {
        Intent intent = new Intent(MainApplication.getAppContext(), FolioActivity.class);
        intent.putExtra("folio_dir", issue.getAbsolutePath());
        return Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper (and the background work it waits for) for the given time.
     */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the activity shows a view of the given type and returns the first one found.
     */
    public static <T> T find(Activity activity, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T found = find(activity.getWindow().getDecorView(), type);
            if (found != null) {
                return found;
            }
            run(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the middle of the view and waits past the double-tap time.
     */
    public static void tap(Activity activity, View view) throws InterruptedException {
        drag(activity, view, 0);
        run(500);
    }

    /**
     * Presses the middle of the view, moves the given distance to the right in steps and lifts.
     */
    public static void drag(Activity activity, View view, int dx) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4 && dx != 0; step++) {
            touch(activity, down, MotionEvent.ACTION_MOVE, x + dx * step / 4f, y);
        }
        touch(activity, down, MotionEvent.ACTION_UP, x + dx, y);
    }

    private static void touch(Activity activity, long down, int action, float x, float y) throws InterruptedException {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        run(20);
    }
}
