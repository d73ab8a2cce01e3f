/*
 * Runs the library's content operations end to end under Robolectric. LibraryModel.update picks up
 * the issues served by a local StubServer on port 8765, and OperationFactory operations download,
 * update and archive folios into local storage. Each test serves its own temporary copy of the
 * sample issue, so it can edit, add or delete served files to stage a server-side change. Setup
 * resets the static DAOs of persisted classes before the database is touched. Every operation runs
 * through await, which starts it if needed and waits until it is done and released by its owning
 * content.
 */
package com.prilano.marketing.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.exceptions.PartDownloadException;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.ContentImpl;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.model.OtherFolioPart;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Library update, download, update and archive, run as LibraryModel and OperationFactory run them,
 * against the content server stand-in serving a copy of the sample issue on the settings' port.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentOperationsTest {
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    private File _issues;
    private HttpServer _server;
    private LibraryModel _library;
    private OperationFactory _operations;

    @Before
    public void startServer() throws Exception {
        // The DAOs that persisted classes keep in statics belong to the previous test's database.
        for (Class<?> type : new Class<?>[] {Folio.class, Section.class, Article.class, OtherFolioPart.class,
                FolioDownload.class, FolioUpdate.class, FolioArchive.class, SectionDownload.class, SectionUpdate.class}) {
            // getDeclaredField requires each listed class to declare _dao itself. The field is
            // static, so it is written with a null instance.
            Field dao = type.getDeclaredField("_dao");
            dao.setAccessible(true);
            dao.set(null, null);
        }
        _issues = _tmp.newFolder("issues");
        // The served tree is a copy, so tests can change files without touching the stubs.
        copy(new File("stubs/issues/sample-issue").toPath(), new File(_issues, "sample-issue").toPath());
        _server = StubServer.start(_issues, 8765, new File("stubs/server/accounts.properties"));
        _library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        _operations = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);
    }

    @After
    public void stopServer() {
        _server.stop(0);
    }

    @Test
    public void libraryUpdateAddsTheServedIssuesAndDropsRemovedOnes() throws Exception {
        copy(new File(_issues, "sample-issue").toPath(), new File(_issues, "second").toPath());
        Path folioXml = new File(_issues, "second/Folio.xml").toPath();
        // Rewriting the id attribute makes the copy a second issue. The replacement matches only
        // the exact double-quoted text of the attribute.
        Files.writeString(folioXml, Files.readString(folioXml).replace("id=\"sample-issue\"", "id=\"second-issue\""));
        await(_library.update());
        assertEquals(2, _library.getFolios().size());

        try (Stream<Path> paths = Files.walk(new File(_issues, "second").toPath())) {
            // Sorting paths in reverse puts every file before the directory that holds it, since
            // File.delete leaves non-empty directories in place.
            paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
        }
        // With the second folder gone from the server, the next update drops its folio and keeps
        // sample-issue.
        await(_library.update());
        assertEquals(1, _library.getFolios().size());
        assertTrue(_library.getFolios().containsKey("sample-issue"));
    }

    @Test
    public void downloadInstallsEveryPartAndTheIssueBecomesViewable() throws Exception {
        Folio folio = download();
        assertTrue(folio.isViewable());
        // One part per article of the sample issue, and each installed part root holds its own
        // Folio.xml.
        assertEquals(3, folio.getPartsMap().size());
        for (FolioPart<?> part : folio.getPartsMap().values()) {
            assertTrue(part.isInstalled());
            assertTrue(new File(part.getRoot(), "Folio.xml").isFile());
        }
    }

    @Test
    public void aPartWhoseFileDoesNotMatchItsMd5FailsWithInvalidMd5() throws Exception {
        Folio folio = download();
        // The served file changes; the part still expects the md5 its manifest gave.
        Files.write(new File(_issues, "sample-issue/gallery/p1.png").toPath(), new byte[] {1, 2, 3});
        // The part download is created and awaited on its own, outside any folio update.
        PartDownload partDownload = _operations.createPartDownload(folio.getPartsMap().get("gallery"));
        await(partDownload);
        assertEquals(OperationState.FAILED, partDownload.getState());
        // The throwable is expected to be a PartDownloadException carrying INVALID_MD5; any other
        // type would fail the cast.
        assertEquals(ViewerExceptionCode.INVALID_MD5, ((PartDownloadException) partDownload.getThrowable()).getErrorCode());
    }

    @Test
    public void anUpdateReplacesTheChangedPartsOnly() throws Exception {
        Folio folio = download();
        FolioPart<?> welcome = folio.getPartsMap().get("welcome");
        // Markers in two installed part roots show afterwards which roots were replaced: welcome's
        // must survive and gallery's must vanish.
        File welcomeMarker = new File(welcome.getRoot(), "marker");
        File galleryMarker = new File(folio.getPartsMap().get("gallery").getRoot(), "marker");
        Files.write(welcomeMarker.toPath(), new byte[0]);
        Files.write(galleryMarker.toPath(), new byte[0]);
        // Adding a file to the served gallery folder is the server-side change.
        Files.write(new File(_issues, "sample-issue/gallery/extra.txt").toPath(), "new".getBytes());

        // The library update comes first, and only after it does the folio report that it can
        // update.
        await(_library.update());
        assertTrue(folio.canUpdate());
        await(_operations.createFolioUpdate(folio));

        assertFalse(folio.canUpdate());
        // Welcome is the same object as before, so the unchanged part was kept rather than
        // rebuilt.
        assertSame(welcome, folio.getPartsMap().get("welcome"));
        assertTrue(welcomeMarker.exists());
        assertFalse(galleryMarker.exists());
        assertTrue(new File(galleryMarker.getParentFile(), "extra.txt").isFile());
    }

    @Test
    public void archiveDeletesTheLocalContent() throws Exception {
        Folio folio = download();
        File root = folio.getRoot();
        await(_operations.createFolioArchive(folio));
        assertFalse(root.exists());
        assertFalse(folio.isInstalled());
    }

    /** Suspended while it works, an operation is let go once, when its work has stopped. */
    @Test
    public void aRunningOperationThatIsSuspendedCompletesOnceItsWorkStops() throws Exception {
        CountDownLatch working = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // doWork signals that it is running, then blocks until the test releases it. The
        // checkForInterruption call afterwards is the first point where the work itself looks for
        // the suspend.
        Operation<Void> operation = new Operation<Void>(false) {
            @Override
            protected void doWork() throws Throwable {
                working.countDown();
                release.await();
                checkForInterruption();
            }
        };
        // The anonymous subclass is built with new, outside the graph. Its manager and signal
        // factory are therefore copied from an Operation the graph did inject, and postConstruct
        // is then called by hand.
        Operation<?> injected = MainApplication.getApplication().getApplicationGraph().inject(new Operation<Void>());
        operation._operationManager = injected._operationManager;
        operation._signalFactory = injected._signalFactory;
        operation._executor = new BackgroundExecutor();
        operation.postConstruct();
        AtomicInteger completions = new AtomicInteger();
        operation.setOwner(new OperationOwner() {
            public void registerOperation(Operation<?> op) {
            }

            public void operationComplete(Operation<?> op) {
                completions.incrementAndGet();
            }
        });
        AtomicInteger workDone = new AtomicInteger();
        Signal.Handler<Operation<Void>> onWorkDone = op -> workDone.incrementAndGet();
        operation.getWorkDoneSignal().add(onWorkDone);

        operation.start(new BackgroundExecutor());
        working.await();
        // Suspending while doWork is blocked must not release the operation: 200 ms later neither
        // the work-done signal nor the owner has fired.
        operation.suspend();
        Thread.sleep(200);
        assertEquals(0, workDone.get() + completions.get());

        release.countDown();
        // Polls up to 100 times at 20 ms for the completion, then waits a further 200 ms so that a
        // second dispatch would be counted before the assertions.
        for (int i = 0; i < 100 && completions.get() == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(1, workDone.get());
        assertEquals(1, completions.get());
        // The operation ends as SUSPENDED, not COMPLETED, even though its owner was told exactly
        // once that it completed.
        assertEquals(OperationState.SUSPENDED, operation.getState());
    }

    private Folio download() throws Exception {
        await(_library.update());
        Folio folio = _library.getFolios().get("sample-issue");
        FolioDownload download = _operations.createFolioDownload(folio);
        await(download);
        // The throwable's text is the assertion message, so a failed download shows its cause.
        assertEquals(String.valueOf(download.getThrowable()), OperationState.COMPLETED, download.getState());
        return folio;
    }

    /** Starts the operation unless it has started, and waits until it is done and its owner let it go. */
    private static void await(Operation<?> operation) throws Exception {
        // Operations that were already started or have finished are only waited on.
        if (!operation._started.get() && !operation.isDone()) {
            operation.start(new BackgroundExecutor());
        }
        long end = System.currentTimeMillis() + 30000;
        // Being done is not enough when the owner is a ContentImpl. The loop also waits until that
        // content no longer names this operation as its current state-changing one, within a
        // 30-second limit overall.
        while ((!operation.isDone() || (operation.getOwner() instanceof ContentImpl
                && ((ContentImpl<?>) operation.getOwner()).getCurrentStateChangingOperation() == operation))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(operation + " done", operation.isDone());
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Files.walk lists each directory before its contents, starting with the source
                // root itself, so every directory is created before the files copied into it.
                // Files.copy creates an empty directory for a directory entry and fails if the
                // target already exists.
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
    }
}
