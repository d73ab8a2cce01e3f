package com.prilano.marketing.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.exceptions.PartDownloadException;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dagger.ObjectGraph;
import stubs.server.StubServer;

/**
 * Library update, download, update and archive against the content server stand-in, serving a
 * copy of stubs/issues on the port the shipped settings name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ContentOperationsTest {
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    private File _issues;
    private HttpServer _server;
    private ObjectGraph _graph;
    private LibraryModel _library;

    @Before
    public void startServer() throws Exception {
        _issues = _tmp.newFolder("issues");
        copy(new File("stubs/issues/sample-issue").toPath(), new File(_issues, "sample-issue").toPath());
        _server = StubServer.start(_issues, 8765, new File("stubs/server/accounts.properties"));
        _graph = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph();
        _library = _graph.get(LibraryModel.class);
    }

    @After
    public void stopServer() {
        _server.stop(0);
    }

    @Test
    public void libraryUpdateAddsTheServedIssuesAndDropsRemovedOnes() throws Exception {
        copy(new File(_issues, "sample-issue").toPath(), new File(_issues, "second").toPath());
        File folioXml = new File(_issues, "second/Folio.xml");
        Files.writeString(folioXml.toPath(), Files.readString(folioXml.toPath()).replace("id=\"sample-issue\"", "id=\"second-issue\""));

        await(_library.update());
        assertEquals(2, _library.getFolios().size());
        assertTrue(_library.getFolios().containsKey("second-issue"));

        delete(new File(_issues, "second").toPath());
        await(_library.update());
        assertEquals(1, _library.getFolios().size());
        assertTrue(_library.getFolios().containsKey("sample-issue"));
    }

    @Test
    public void downloadInstallsEveryPartAndTheIssueBecomesViewable() throws Exception {
        Folio folio = download();
        assertTrue(folio.isViewable());
        assertEquals(3, folio.getPartsMap().size());
        for (FolioPart<?> part : folio.getPartsMap().values()) {
            assertTrue(part.isInstalled());
            assertTrue(new File(part.getRoot(), "Folio.xml").isFile());
        }
    }

    @Test
    public void aPartWhoseFileDoesNotMatchItsMd5FailsWithInvalidMd5() throws Exception {
        Folio folio = download();
        // The server's file changes; the part still expects the md5 of its manifest.
        Files.write(new File(_issues, "sample-issue/gallery/p1.png").toPath(), new byte[] {1, 2, 3});
        PartDownload partDownload = _graph.get(OperationFactory.class).createPartDownload(folio.getPartsMap().get("gallery"));
        await(partDownload);
        assertEquals(OperationState.FAILED, partDownload.getState());
        assertEquals(ViewerExceptionCode.INVALID_MD5, ((PartDownloadException) partDownload.getThrowable()).getErrorCode());
    }

    @Test
    public void anUpdateReplacesTheChangedPartsOnly() throws Exception {
        Folio folio = download();
        FolioPart<?> welcome = folio.getPartsMap().get("welcome");
        File welcomeMarker = new File(welcome.getRoot(), "marker");
        File galleryMarker = new File(folio.getPartsMap().get("gallery").getRoot(), "marker");
        Files.write(welcomeMarker.toPath(), new byte[0]);
        Files.write(galleryMarker.toPath(), new byte[0]);
        Files.write(new File(_issues, "sample-issue/gallery/extra.txt").toPath(), "new".getBytes());

        await(_library.update());
        assertTrue(folio.canUpdate());
        await(_graph.get(OperationFactory.class).createFolioUpdate(folio));

        assertFalse(folio.canUpdate());
        assertSame(welcome, folio.getPartsMap().get("welcome"));
        assertTrue(welcomeMarker.exists());
        assertFalse(galleryMarker.exists());
        assertTrue(new File(folio.getPartsMap().get("gallery").getRoot(), "extra.txt").isFile());
    }

    @Test
    public void archiveDeletesTheLocalContent() throws Exception {
        Folio folio = download();
        File root = folio.getRoot();
        await(_graph.get(OperationFactory.class).createFolioArchive(folio));
        assertFalse(root.exists());
        assertFalse(folio.isInstalled());
    }

    private Folio download() throws Exception {
        await(_library.update());
        Folio folio = _library.getFolios().get("sample-issue");
        await(_graph.get(OperationFactory.class).createFolioDownload(folio));
        return folio;
    }

    private void await(Operation<?> operation) throws Exception {
        if (!operation._started.get() && !operation.isDone()) {
            operation.start(_graph.get(BackgroundExecutor.class));
        }
        long end = System.currentTimeMillis() + 30000;
        while (!operation.isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(operation + " finished", operation.isDone());
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
    }

    private static void delete(Path dir) throws Exception {
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
        }
    }
}
