/*
 * Tests the Folio model as FolioFactory builds it from descriptors: one main section and three
 * parts, of which cover and story carry indexes and titles and shared has neither. The tests cover
 * the persistence round trip, which property names the change signal reports and in what order,
 * and how updateWith applies an entitlement, an article manifest and a manifest that drops a part.
 */
package com.prilano.marketing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.ReferenceObjectCache;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.model.vo.SectionDescriptor;
import com.prilano.marketing.signal.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolioTest {

    /**
     * Each part belongs to section main at server version 1, matching the one section the folio is
     * given below.
     */
    private static ArticleDescriptor part(String id, Integer index, String title) {
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.id = id;
        descriptor.index = index;
        descriptor.title = title;
        descriptor.section = "main";
        descriptor.serverVersion = 1;
        return descriptor;
    }

    private static Folio createFolio(String id) {
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = id;
        descriptor.magazineTitle = "Spring";
        descriptor.isRightBinding = true;
        descriptor.productId = "com.example." + id;
        descriptor.isFree = false;
        SectionDescriptor section = new SectionDescriptor();
        section.name = "main";
        section.serverVersion = 1;
        descriptor.sectionDescriptors.add(section);
        // shared has no index and no title, and it is expected to read back as an OtherFolioPart
        // rather than an Article.
        descriptor.articleDescriptors.addAll(Arrays.asList(part("cover", 0, "Cover"), part("shared", null, null), part("story", 1, "Story")));
        return com.prilano.marketing.TestGraph.get(FolioFactory.class).createFolio(descriptor);
    }

    private static <T> List<String> namesOf(final List<List<PropertyChange<T>>> dispatched) {
        List<String> names = new ArrayList<String>();
        for (List<PropertyChange<T>> changes : dispatched) {
            for (PropertyChange<T> change : changes) {
                names.add(change.getPropertyName());
            }
        }
        return names;
    }

    /**
     * Each dispatch is kept as its own list of property changes, so namesOf can flatten them in
     * dispatch order.
     */
    private static <T> List<List<PropertyChange<T>>> record(Signal<List<PropertyChange<T>>> signal) {
        final List<List<PropertyChange<T>>> dispatched = new ArrayList<List<PropertyChange<T>>>();
        signal.add(new Signal.Handler<List<PropertyChange<T>>>() {
            @Override
            public void onDispatch(List<PropertyChange<T>> changes) {
                dispatched.add(changes);
            }
        });
        return dispatched;
    }

    @Test
    public void folioBuiltFromDescriptorsReadsBackEqual() throws Exception {
        Folio folio = createFolio("round-trip");
        folio.persist();
        ((ReferenceObjectCache) Folio.getDao().getObjectCache()).clearAll();

        Folio read = Folio.getDao().queryForId(folio.getLocalStorageId());

        assertNotSame(folio, read);
        assertEquals("Spring", read.getMagazineTitle());
        assertTrue(read.isRightBinding());
        assertEquals(folio.getSections().keySet(), read.getSections().keySet());
        assertEquals(folio.getPartsMap().keySet(), read.getPartsMap().keySet());
        // Articles read back as story then cover, the reverse of their indexes, and each one
        // points at the folio it was read into.
        assertEquals("Story", read.getArticles().get(0).getTitle());
        assertEquals("Cover", read.getArticles().get(1).getTitle());
        assertSame(read, read.getArticles().get(0).getFolio());
        assertTrue(read.getPartsMap().get("shared") instanceof OtherFolioPart);
    }

    @Test
    public void entitlementMakesAPaidFolioDownloadableInsteadOfPurchasable() {
        Folio folio = createFolio("paid");
        assertTrue(folio.canPurchase());
        assertFalse(folio.canDownload());
        List<List<PropertyChange<Folio>>> dispatched = record(folio.getChangedSignal());

        FolioDescriptor entitled = new FolioDescriptor();
        entitled.id = "paid";
        entitled.entitlementType = "receipt";
        // updateWith returns true when the descriptor changed something; repeating it with the
        // same entitlement returns false.
        assertTrue(folio.updateWith(folio.modificationKey, entitled));
        folio.setViewable(folio.modificationKey, true);

        // The entitlement change comes first, then the derived canDownload and canPurchase, then
        // isViewable from the separate setViewable call.
        assertEquals(Arrays.asList("entitlementType", "canDownload", "canPurchase", "isViewable"), namesOf(dispatched));
        assertFalse(folio.updateWith(folio.modificationKey, entitled));
    }

    @Test
    public void articleManifestLoadsTheArticle() {
        Folio folio = createFolio("manifest");
        Article story = folio.getArticles().get(0);
        List<List<PropertyChange<Article>>> dispatched = record(story.getChangedSignal());

        ArticleDescriptor manifest = part("story", 1, "The story");
        manifest.portraitTiles = new ArrayList<Tile>();
        manifest.kicker = "News";
        // A tile list, even an empty one, together with a new title and kicker loads the article.
        // The changes arrive in the order title, kicker, portraitTiles, isArticleManifestLoaded.
        story.updateWith(folio.modificationKey, manifest);

        assertTrue(story.isArticleManifestLoaded());
        assertEquals(Arrays.asList("title", "kicker", "portraitTiles", "isArticleManifestLoaded"), namesOf(dispatched));
    }

    @Test
    public void aManifestWithoutAPartMarksItForDeletion() {
        Folio folio = createFolio("update");
        FolioDescriptor manifest = new FolioDescriptor();
        manifest.id = "update";
        manifest.articleDescriptors.addAll(Arrays.asList(part("cover", 0, "Cover"), part("story", 1, "Story")));

        // The manifest lists cover and story but not shared, so shared's current server version
        // becomes -1 while story keeps 1.
        assertTrue(folio.updateWith(folio.modificationKey, manifest));

        assertEquals(-1, folio.getPartsMap().get("shared").getCurrentServerVersion());
        assertEquals(1, folio.getPartsMap().get("story").getCurrentServerVersion());
    }
}
