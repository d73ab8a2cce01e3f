/*
 * Checks that FolioXmlReader turns folio manifests into descriptors. The issue-level Folio.xml
 * becomes a FolioDescriptor with its ordered article list. Each article's Folio.xml becomes an
 * ArticleDescriptor with page tiles and nested overlays, with asset paths resolved against the
 * folder passed as its root. Malformed input is expected to surface as FolioReaderException.
 */
package com.prilano.marketing.foliomodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.net.Uri;

import com.prilano.marketing.foliomodel.ButtonOverlay;
import com.prilano.marketing.foliomodel.HyperlinkOverlay;
import com.prilano.marketing.foliomodel.ImageOverlay;
import com.prilano.marketing.foliomodel.MultiStateOverlay;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioFactory;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.model.vo.FolioDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolioXmlReaderTest {

    /**
     * The path is relative, so the tests must run with the project directory as the working
     * directory; every asset URI asserted below is built from it.
     */
    private static final File ISSUE = new File("stubs/issues/sample-issue");

    private final FolioXmlReader _reader = new FolioXmlReader();

    /**
     * Reads the named article's manifest from its own folder, passing that folder as the root so a
     * source such as p2.png resolves to gallery/p2.png. The false flag is the one the
     * right-binding test sets to true.
     */
    private ArticleDescriptor readArticle(String id) throws Exception {
        File root = new File(ISSUE, id);
        return _reader.readArticleFolioXml(new FileInputStream(new File(root, "Folio.xml")), root, false);
    }

    @Test
    public void topLevelListsTheArticlesInOrder() throws Exception {
        // readTopLevelFolioXml hands its result to the folio factory instead of returning it, so a
        // one-slot array captures the descriptor from inside the anonymous factory. Returning null
        // is enough because nothing here uses the Folio.
        final FolioDescriptor[] built = new FolioDescriptor[1];
        _reader._folioFactory = new FolioFactory() {
            @Override
            public Folio createFolio(FolioDescriptor descriptor) {
                built[0] = descriptor;
                return null;
            }
        };
        // The root goes in as a file URI of the absolute path and is expected back as a File equal
        // to that path.
        _reader.readTopLevelFolioXml(new FileInputStream(new File(ISSUE, "Folio.xml")), Uri.fromFile(ISSUE.getAbsoluteFile()));

        FolioDescriptor folio = built[0];
        assertEquals("sample-issue", folio.id);
        assertEquals("2.0.0", folio.formatVersion.toString());
        assertEquals(SupportedOrientations.PORTRAIT_ONLY, folio.orientation);
        assertEquals("1024x768", folio.targetDimensions.toString());
        assertEquals(Boolean.FALSE, folio.isRightBinding);
        assertEquals("Sample Magazine", folio.magazineTitle);
        assertEquals(ISSUE.getAbsoluteFile(), folio.root);
        // Three articles in file order, with indexes counting from zero, so the third article has
        // index 2.
        assertEquals(3, folio.articleDescriptors.size());
        assertEquals("gallery", folio.articleDescriptors.get(1).id);
        assertEquals(Integer.valueOf(2), folio.articleDescriptors.get(2).index);
    }

    @Test
    public void articlePagesStackDownwardsWithTheirOverlays() throws Exception {
        ArticleDescriptor gallery = readArticle("gallery");

        assertEquals("Gallery", gallery.title);
        assertEquals(Arrays.asList("photo"), gallery.tags);
        assertEquals(Boolean.TRUE, gallery.isPortraitSmoothscrolling);
        assertNull(gallery.landscapeTiles);
        List<Tile> tiles = gallery.portraitTiles;
        assertEquals(2, tiles.size());
        // Pages of a vertical stack sit one under another. The first 768x1024 page spans y 0–1024,
        // so the second spans 1024–2048.
        assertEquals(new Rect(0, 1024, 768, 2048), tiles.get(1).bounds);
        assertEquals(Uri.fromFile(new File(ISSUE, "gallery/p2.png")), tiles.get(1).content.uri);
        assertTrue(tiles.get(0).overlays.isEmpty());

        // The slideshow starts on the second page: a multi-state overlay with a state per slide.
        MultiStateOverlay show = (MultiStateOverlay) tiles.get(1).overlays.get(0);
        // Comparing against a list checks the order of the states, not just the keys, so the
        // states map must keep the order of the XML.
        assertEquals(Arrays.asList("slide1", "slide2"), Arrays.asList(show.states.keySet().toArray()));
        assertEquals("slide1", show.defaultState.id);
        ImageOverlay slide = (ImageOverlay) show.states.get("slide2").portraitChildren.get(0);
        assertEquals(Uri.fromFile(new File(ISSUE, "gallery/slide2.png")), slide.portraitAsset.uri);
        assertEquals(OnEventOverlayBinding.Type.ENTERVIEW, ((OnEventOverlayBinding) show.bindings.get(1)).type);

        HyperlinkOverlay link = (HyperlinkOverlay) readArticle("welcome").portraitTiles.get(0).overlays.get(0);
        assertEquals(Uri.parse("navto://gallery"), link.uri);
        assertEquals(new Rect(234, 800, 534, 880), link.portraitBounds);
    }

    @Test
    public void rightBindingHorizontalArticleReversesItsPages() throws Exception {
        String xml = "<folio id='a' version='2.0'><contentStacks><contentStack layout='horizontal'><assets>"
            + "<asset><content source='p1.png' width='768' height='1024'/></asset>"
            + "<asset><content source='p2.png' width='768' height='1024'/></asset></assets><overlays>"
            + "<overlay id='c' type='container' defaultState='b'><bounds x='800' y='0' width='10' height='10'/>"
            + "<overlays><overlay id='x' type='button'><bounds width='10' height='10'/>"
            + "<bindings><onEvent type='click'><changeState target='c' state='a'/></onEvent></bindings></overlay></overlays>"
            + "<states><state id='a'><member id='x'/></state><state id='b'/></states></overlay>"
            + "</overlays></contentStack></contentStacks></folio>";
        // Two 768-wide pages laid out horizontally with the right-binding flag set come back
        // reversed, with p2.png first.
        ArticleDescriptor article = _reader.readArticleFolioXml(new ByteArrayInputStream(xml.getBytes()), new File("a"), true);

        List<Tile> tiles = article.portraitTiles;
        assertTrue(tiles.get(0).content.uri.getPath().endsWith("p2.png"));
        // The second tile spans x 768–1536, and the container at x=800 falls inside it, which is
        // where the test looks for it.
        assertEquals(new Rect(768, 0, 1536, 1024), tiles.get(1).bounds);
        MultiStateOverlay container = (MultiStateOverlay) tiles.get(1).overlays.get(0);
        // defaultState names b although a is listed first, so the default comes from the
        // attribute, not from state order.
        assertEquals("b", container.defaultState.id);
        // The button declared in the container's own overlays list is expected as the child of the
        // state that names it as a member, with its single click binding kept.
        ButtonOverlay button = (ButtonOverlay) container.states.get("a").portraitChildren.get(0);
        assertEquals(1, button.bindings.size());
    }

    @Test(expected = FolioReaderException.class)
    public void truncatedFileRaisesFolioReaderException() throws Exception {
        // The stream ends inside an open element.
        _reader.readArticleFolioXml(new ByteArrayInputStream("<folio id='a' version='2.0'><contentStacks>".getBytes()), new File("a"), false);
    }

    @Test(expected = FolioReaderException.class)
    public void unknownOverlayTypeRaisesFolioReaderException() throws Exception {
        // An overlay type the reader has no mapping for.
        String xml = "<folio id='a' version='2.0'><contentStacks><contentStack><overlays>"
            + "<overlay id='o' type='hologram'/></overlays></contentStack></contentStacks></folio>";
        _reader.readArticleFolioXml(new ByteArrayInputStream(xml.getBytes()), new File("a"), false);
    }
}
