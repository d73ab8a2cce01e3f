/*
 * Turns a folio's Folio.xml manifests into the viewer's folio model. Each document is first read
 * whole into a small tree of Element nodes (readDocument, readElement), and the rest of the class
 * walks that tree. The top-level path collects the folio's attributes and metadata and one bare
 * ArticleDescriptor per content stack, then hands the descriptor to the injected FolioFactory. The
 * article path fills a ContentStack from the first content stack, copies it into an
 * ArticleDescriptor, lays its pages out as tiles per orientation and hangs each overlay on a tile,
 * rewriting containers and slideshows into multi-state overlays with event bindings on the way.
 * XML parser errors, missing required attributes and IllegalArgumentExceptions raised while
 * reading are wrapped in FolioReaderException, and no state is kept between calls beyond the
 * injected factory.
 */
package com.prilano.marketing.foliomodel.parser;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.AudioOverlay;
import com.prilano.marketing.foliomodel.BaseOverlayAction;
import com.prilano.marketing.foliomodel.ButtonOverlay;
import com.prilano.marketing.foliomodel.ChangeStateOverlayAction;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.HorizontalJustification;
import com.prilano.marketing.foliomodel.HtmlAsset;
import com.prilano.marketing.foliomodel.HyperlinkOverlay;
import com.prilano.marketing.foliomodel.IOverlayBinding;
import com.prilano.marketing.foliomodel.ImageOverlay;
import com.prilano.marketing.foliomodel.ImagePanOverlay;
import com.prilano.marketing.foliomodel.ImageSequenceOverlay;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.MatchOverlayBinding;
import com.prilano.marketing.foliomodel.MultiStateOverlay;
import com.prilano.marketing.foliomodel.NextStateOverlayAction;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.OpenLinkAction;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.OverlayAction;
import com.prilano.marketing.foliomodel.OverlayActionGroup;
import com.prilano.marketing.foliomodel.OverlayEvent;
import com.prilano.marketing.foliomodel.PauseOverlayAction;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.PlaySlideshowOverlayAction;
import com.prilano.marketing.foliomodel.RasterAsset;
import com.prilano.marketing.foliomodel.ResetOverlayAction;
import com.prilano.marketing.foliomodel.ScalingBehavior;
import com.prilano.marketing.foliomodel.ScrollableFrameOverlay;
import com.prilano.marketing.foliomodel.SetPropertyOverlayAction;
import com.prilano.marketing.foliomodel.SleepOverlayAction;
import com.prilano.marketing.foliomodel.StartOverlayAction;
import com.prilano.marketing.foliomodel.StopOverlayAction;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.foliomodel.VerticalJustification;
import com.prilano.marketing.foliomodel.VideoOverlay;
import com.prilano.marketing.foliomodel.WebviewOverlay;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioFactory;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.utils.BaseXmlParser;
import com.prilano.marketing.utils.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the Folio.xml manifests of an unpacked folio: the top-level one (the folio and its list of
 * articles) and each article's own (its pages and overlays). The format is described in the
 * README ("Folio format").
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser
{
    /**
     * Builds the Folio at the end of readTopLevelFolioXml; as a field injection it is filled only
     * after the constructor has run.
     */
    @Inject FolioFactory _folioFactory;

    /**
     * Nothing is set up here; the injector fills _folioFactory once the instance exists, so an
     * instance made with new has a null factory.
     */
    @Inject
    public FolioXmlReader()
    {
    }

    /**
     * Reads the top-level Folio.xml of the folio found at folioRoot and builds the folio with one
     * article per listed content stack; each article lives in the folder named by its id.
     */
    public Folio readTopLevelFolioXml(InputStream input, Uri folioRoot) throws FolioReaderException
    {
        // The descriptor is filled in three passes below: root attributes, then the optional
        // metadata block, then the article list.
        FolioDescriptor descriptor = new FolioDescriptor();
        // readDocument parses the whole stream into an Element tree and closes it, so input is
        // consumed even when parsing fails.
        Element root = readDocument(input);

        readFolioAttributes(root, descriptor);
        // Only the path part of folioRoot is kept; its scheme is dropped.
        descriptor.root = new File(folioRoot.getPath());

        // Each metadata field is null when its child element is missing or has no text before its
        // own first child element.
        Element metadata = root.child("metadata");
        if (metadata != null)
        {
            descriptor.magazineTitle = metadata.text("magazineTitle");
            descriptor.folioNumber = metadata.text("folioNumber");
            descriptor.description = metadata.text("description");
        }

        // Only contentStack children of the first contentStacks element are taken; an empty or
        // missing list yields a descriptor with no articles.
        for (Element stack : root.descendants("contentStacks", "contentStack"))
        {
            ArticleDescriptor article = new ArticleDescriptor();
            article.id = required(stack, "id");
            // The index is the 0-based position in document order, read from the list size before
            // the add: the third contentStack gets 2.
            article.index = descriptor.articleDescriptors.size();
            descriptor.articleDescriptors.add(article);
        }

        // Each article here carries only its id and index; the rest comes from the article's own
        // Folio.xml, read by readArticleFolioXml into a new descriptor.
        return _folioFactory.createFolio(descriptor);
    }

    /**
     * Reads the Folio.xml of the article in articleRoot. Horizontal articles of a right-binding
     * folio keep their pages in reverse tile order, the first page rightmost.
     */
    public ArticleDescriptor readArticleFolioXml(InputStream input, File articleRoot, boolean isRightBinding)
        throws FolioReaderException
    {
        // The ContentStack is passed to readFolioAttributes as a FolioDescriptor, so it holds both
        // the root's folio-level attributes and the content stack's own fields.
        ContentStack stack = new ContentStack();
        Element root = readDocument(input);

        try
        {
            readFolioAttributes(root, stack);
            stack.lastUpdated = parseDateString(root.get("lastUpdated"));

            // Only the first contentStack is read; any further ones in the same file are ignored.
            List<Element> stacks = root.descendants("contentStacks", "contentStack");
            if (stacks.isEmpty())
                throw new FolioReaderException("Article Folio.xml holds no contentStack");
            // readContentStack may also throw IllegalArgumentException, for a missing source or
            // required attribute, an unknown action, a malformed number or an unknown colour; the
            // catches below wrap it, like ParseException, in FolioReaderException.
            readContentStack(stacks.get(0), stack, articleRoot);
        }
        catch (ParseException e)
        {
            throw new FolioReaderException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new FolioReaderException(e);
        }

        // The descriptor is assembled only after the try succeeds, so a failing parse never
        // returns a half-filled article.
        ArticleDescriptor article = new ArticleDescriptor();
        article.id = stack.id;
        article.root = articleRoot;
        article.formatVersion = stack.formatVersion;
        article.targetViewerVersion = stack.targetViewerVersion;
        article.targetDimensions = stack.targetDimensions;
        article.orientations = stack.orientation;
        article.lastUpdated = stack.lastUpdated;
        article.title = stack.title;
        article.description = stack.description;
        article.author = stack.author;
        article.kicker = stack.kicker;
        article.section = stack.section;
        article.tags = stack.tags;
        article.otherMetadata = stack.otherMetadata;
        article.hasPhoto = stack.hasPhoto;
        article.hasVideo = stack.hasVideo;
        article.hasAudio = stack.hasAudio;
        article.hasSlideshow = stack.hasSlideshow;
        article.isAdvertisement = stack.isAdvertisement;
        article.hideFromToc = stack.hideFromToc;
        article.alwaysDisplayOverlays = stack.alwaysDisplayOverlays;
        article.enableZooming = stack.enableZooming;
        article.isTrustedContent = stack.isTrustedContent;
        // The TOC image is stored as its Uri string, or null when the stack has no toc element.
        article.tocThumbnail = stack.toc != null ? stack.toc.toString() : null;
        // One layout type serves both orientations.
        article.portraitLayoutPolicy = article.landscapeLayoutPolicy = stack.layout;
        // smoothScrolling holds an orientation set: BOTH turns smooth scrolling on in portrait and
        // landscape, PORTRAIT_ONLY or LANDSCAPE_ONLY in just that one, and any other value in
        // neither.
        article.isPortraitSmoothscrolling = stack.smoothScrolling == SupportedOrientations.BOTH
            || stack.smoothScrolling == SupportedOrientations.PORTRAIT_ONLY;
        article.isLandscapeSmoothscrolling = stack.smoothScrolling == SupportedOrientations.BOTH
            || stack.smoothScrolling == SupportedOrientations.LANDSCAPE_ONLY;

        // Reversal applies only to horizontal stacks of a right-binding folio; vertical stacks
        // keep document order either way.
        boolean reverse = isRightBinding && stack.layout == LayoutType.HORIZONTAL;
        TargetDimension target = stack.targetDimensions;
        // Portrait pages fall back to narrow-by-wide and landscape to wide-by-narrow: a 768/1024
        // target gives 768x1024 portrait and 1024x768 landscape, used only for pages without their
        // own size.
        article.portraitTiles = buildTiles(stack.portraitAssets, stack.portraitOverlays, stack.layout, reverse,
            new Dimension(target.narrowDimension, target.wideDimension), false);
        // The last argument makes buildTiles place overlays by their landscape bounds;
        // landscapeOverlays holds only overlays that have such bounds, as split in
        // readContentStack.
        article.landscapeTiles = buildTiles(stack.landscapeAssets, stack.landscapeOverlays, stack.layout, reverse,
            new Dimension(target.wideDimension, target.narrowDimension), true);
        // Each thumbnail is that of the first page of the orientation in document order, or null.
        article.portraitThumbnail = thumbnail(stack.portraitAssets);
        article.landscapeThumbnail = thumbnail(stack.landscapeAssets);

        return article;
    }

    // ------------------------------------------------------------------------------------------
    // Folio and content stack
    // ------------------------------------------------------------------------------------------

    private static void readFolioAttributes(Element root, FolioDescriptor descriptor) throws FolioReaderException
    {
        // The root must be <folio> for both the top-level and the article manifest.
        if (!root.name.equals("folio"))
            throw new FolioReaderException("Folio.xml root is <" + root.name + ">, not <folio>");

        try
        {
            descriptor.id = required(root, "id");
            // version is required and goes through Version.fromString; targetViewerVersion is
            // optional and falls back to the shared default.
            descriptor.formatVersion = Version.fromString(required(root, "version"));
            String viewerVersion = root.get("targetViewerVersion");
            descriptor.targetViewerVersion = viewerVersion != null ? Version.fromString(viewerVersion)
                : FolioXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION;
            // orientation defaults to "always"; bindingDirection makes the folio right-binding
            // only when it equals "right" exactly, so an absent or any other value means left.
            descriptor.orientation = SupportedOrientations.fromString(root.get("orientation", "always"));
            descriptor.isRightBinding = "right".equals(root.get("bindingDirection"));
            descriptor.targetDimensions = TargetDimension.fromString(root.get("targetDimensions"));
            // A ParseException from either date and any IllegalArgumentException raised in this
            // block both leave as FolioReaderException.
            descriptor.date = parseDateString(root.get("date"));
            descriptor.lastUpdated = parseDateString(root.get("lastUpdated"));
        }
        catch (ParseException e)
        {
            throw new FolioReaderException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new FolioReaderException(e);
        }
    }

    private void readContentStack(Element element, ContentStack stack, File root) throws FolioReaderException
    {
        // The stack id falls back to the id read from the root element by readFolioAttributes.
        stack.id = element.get("id", stack.id);
        // Defaults: vertical layout, smooth scrolling "never", overlays always displayed, zooming
        // and trusted content off.
        stack.layout = LayoutType.fromString(element.get("layout", "vertical"));
        stack.smoothScrolling = SupportedOrientations.fromString(element.get("smoothScrolling", "never"));
        stack.alwaysDisplayOverlays = element.flag("alwaysDisplayOverlays", true);
        stack.enableZooming = element.flag("enableZooming", false);
        stack.isTrustedContent = element.flag("isTrustedContent", false);

        Element metadata = element.child("metadata");
        if (metadata != null)
        {
            for (Element item : metadata.children)
            {
                // String fields get an empty string rather than null when the element has no text,
                // while the boolean flags below get the raw text, which may be null.
                String value = item.text != null ? item.text : "";
                switch (item.name)
                {
                    case "title": stack.title = value; break;
                    case "description": stack.description = value; break;
                    case "author": stack.author = value; break;
                    case "kicker": stack.kicker = value; break;
                    case "section": stack.section = value; break;
                    // Each child of tags adds its text, null included; the children's names are
                    // not checked.
                    case "tags":
                        for (Element tag : item.children)
                            stack.tags.add(tag.text);
                        break;
                    case "hasPhoto": stack.hasPhoto = convertToBoolean(item.text); break;
                    case "hasVideo": stack.hasVideo = convertToBoolean(item.text); break;
                    case "hasAudio": stack.hasAudio = convertToBoolean(item.text); break;
                    case "hasSlideshow": stack.hasSlideshow = convertToBoolean(item.text); break;
                    case "isAdvertisement": stack.isAdvertisement = convertToBoolean(item.text); break;
                    case "hideFromToc": stack.hideFromToc = convertToBoolean(item.text); break;
                    // Any other metadata element is put into otherMetadata under its element name,
                    // with its text or an empty string.
                    default: stack.otherMetadata.put(item.name, value);
                }
            }
        }

        // A toc element without a source attribute throws IllegalArgumentException from resolve.
        Element toc = element.child("toc");
        if (toc != null)
            stack.toc = resolve(root, toc.get("source"));

        // Fresh lists are set on every call, so buildTiles sees an empty list, not null, for an
        // orientation without pages.
        stack.portraitAssets = new ArrayList<ContentStackAsset>();
        stack.landscapeAssets = new ArrayList<ContentStackAsset>();
        // An asset goes to landscape only when its orientation attribute is exactly "landscape";
        // every other asset, including one with no orientation, counts as portrait. Document order
        // is kept and becomes the page order.
        for (Element item : element.descendants("assets", "asset"))
        {
            ContentStackAsset asset = new ContentStackAsset();
            asset.content = readRendition(item.child("content"), root);
            asset.thumbnail = readRendition(item.child("thumbnail"), root);
            asset.scrubber = readRendition(item.child("scrubber"), root);
            // The content rendition is mandatory because buildTiles reads its size and builds each
            // tile's main asset from it; thumbnail and scrubber may be null.
            if (asset.content == null)
                throw new FolioReaderException("A page asset has no content rendition");
            (item.isLandscape() ? stack.landscapeAssets : stack.portraitAssets).add(asset);
        }

        stack.portraitOverlays = new ArrayList<Overlay>();
        stack.landscapeOverlays = new ArrayList<Overlay>();
        // An overlay with both portrait and landscape bounds lands in both lists, and one with
        // neither in none, so it is dropped from the article.
        splitByOrientation(readOverlays(element.child("overlays"), root), stack.portraitOverlays, stack.landscapeOverlays);
    }

    /**
     * Returns null for a missing element so optional renditions stay null; type defaults to
     * raster, the source is resolved against the article folder and the size is null without a
     * width attribute.
     */
    private static AssetRendition readRendition(Element element, File root)
    {
        if (element == null)
            return null;

        AssetRendition rendition = new AssetRendition();
        rendition.type = AssetType.fromString(element.get("type", "raster"));
        rendition.source = resolve(root, element.get("source"));
        rendition.size = size(element);
        return rendition;
    }

    /**
     * Lays the pages out from the top-left, downwards or to the right; each overlay goes to the
     * page that holds its top-left corner (else the last page).
     */
    private static List<Tile> buildTiles(List<ContentStackAsset> assets, List<Overlay> overlays, LayoutType layout,
        boolean reverse, Dimension pageSize, boolean landscape)
    {
        // An orientation with no pages yields null, not an empty list, so the article has no tiles
        // for it.
        if (assets.isEmpty())
            return null;

        // A copy is reversed, so the stack's own asset list keeps document order for the thumbnail
        // lookup afterwards.
        List<ContentStackAsset> pages = new ArrayList<ContentStackAsset>(assets);
        if (reverse)
            Collections.reverse(pages);

        List<Tile> tiles = new ArrayList<Tile>();
        // x and y track the top-left corner of the next page; only one of them advances per page,
        // depending on the layout.
        int x = 0;
        int y = 0;
        for (ContentStackAsset page : pages)
        {
            // A page's own size wins, else the target page size; pages of mixed sizes therefore
            // sit edge to edge without gaps.
            Dimension size = page.content.size != null ? page.content.size : pageSize;
            // Vertical layout with two 768x1024 pages: the first tile is (0,0)-(768,1024), the
            // second (0,1024)-(768,2048); horizontally the second would be (768,0)-(1536,1024).
            Rect bounds = new Rect(x, y, x + size.width, y + size.height);
            // The tile index is the position in laid-out order, so in a reversed stack tile 0
            // holds the document's last page.
            tiles.add(new Tile(tiles.size(), asset(page.content), bounds, asset(page.thumbnail), asset(page.scrubber)));

            if (layout == LayoutType.VERTICAL)
                y = bounds.bottom;
            else
                x = bounds.right;
        }

        for (Overlay overlay : overlays)
        {
            Rect bounds = landscape ? overlay.landscapeBounds : overlay.portraitBounds;
            // The last tile is the fallback owner for an overlay whose top-left corner lies on no
            // page.
            Tile owner = tiles.get(tiles.size() - 1);
            for (Tile tile : tiles)
            {
                // Rect.contains counts left and top as inside and right and bottom as outside:
                // with the tiles above, an overlay at (100,1024) goes to the second page and one
                // at (100,2048) matches none and falls back to the last. A zero-size page never
                // matches. Bounds are non-null here because each list was split on them.
                if (tile.bounds.contains(bounds.left, bounds.top))
                {
                    owner = tile;
                    break;
                }
            }
            owner.overlays.add(overlay);
        }

        return tiles;
    }

    private static String thumbnail(List<ContentStackAsset> assets)
    {
        // Null when the orientation has no pages or its first page has no thumbnail rendition;
        // otherwise that thumbnail's Uri as a string.
        return assets.isEmpty() || assets.get(0).thumbnail == null ? null : assets.get(0).thumbnail.source.toString();
    }

    // ------------------------------------------------------------------------------------------
    // Overlays
    // ------------------------------------------------------------------------------------------

    private List<Overlay> readOverlays(Element overlays, File root) throws FolioReaderException
    {
        // Never returns null: a missing overlays element gives an empty list.
        List<Overlay> result = new ArrayList<Overlay>();
        if (overlays != null)
        {
            // readOverlay appends to result instead of returning, since one element may give no
            // overlay (unsupported types), one, or several (a slideshow plus its buttons).
            for (Element element : overlays.children)
                readOverlay(element, root, result);
        }
        return result;
    }

    private void readOverlay(Element element, File root, List<Overlay> result) throws FolioReaderException
    {
        // The id may be null; the overlay constructors receive it as read.
        String id = element.get("id");
        // The element's direct asset children are read once, then filtered per overlay kind by
        // orientation and tag.
        List<OverlayAsset> assets = readOverlayAssets(element);
        Overlay overlay;

        switch (OverlayType.fromString(element.get("type")))
        {
            case IMAGE:
            {
                ImageOverlay image = new ImageOverlay(id);
                // Image defaults are no scaling and centred both ways; backgroundColor is set only
                // when present, and Color.parseColor rejects an unknown colour string with
                // IllegalArgumentException.
                image.scalingBehavior = ScalingBehavior.fromString(element.get("scalingBehavior", "none"));
                image.horizontalJustification = HorizontalJustification.fromString(element.get("horizontalJustification", "center"));
                image.verticalJustification = VerticalJustification.fromString(element.get("verticalJustification", "center"));
                if (element.get("backgroundColor") != null)
                    image.backgroundColor = Color.parseColor(element.get("backgroundColor"));
                // Only the first asset of each orientation is used, whatever its tag.
                image.portraitAsset = first(findAssets(assets, false, null, root));
                image.landscapeAsset = first(findAssets(assets, true, null, root));
                overlay = image;
                break;
            }
            case HYPERLINK:
            {
                HyperlinkOverlay link = new HyperlinkOverlay(id);
                // uri is required; the up and down state Uris come from the first asset with that
                // tag in either orientation, or stay null.
                link.uri = Uri.parse(element.require("uri"));
                link.openInApplication = element.flag("openInApplication", false);
                link.requestNavigationConfirmation = element.flag("requestNavigationConfirmation", false);
                link.upStateAssetUri = uri(findAssets(assets, null, "up", root));
                link.downStateAssetUri = uri(findAssets(assets, null, "down", root));
                overlay = link;
                break;
            }
            case BUTTON:
            {
                ButtonOverlay button = new ButtonOverlay(id);
                // The button's transition defaults to 500, the same default the container uses.
                button.stateTransitionDuration = element.integer("stateTransitionDuration", 500);
                // Each state image is the first asset matching both orientation and tag, or null.
                button.portraitNormalAsset = first(findAssets(assets, false, "normal", root));
                button.landscapeNormalAsset = first(findAssets(assets, true, "normal", root));
                button.landscapeSelectedAsset = first(findAssets(assets, true, "selected", root));
                button.portraitDownAsset = first(findAssets(assets, false, "down", root));
                button.landscapeDownAsset = first(findAssets(assets, true, "down", root));
                button.portraitDisabledAsset = first(findAssets(assets, false, "disabled", root));
                button.landscapeDisabledAsset = first(findAssets(assets, true, "disabled", root));
                // Bindings come from the button's bindings child; without one the list stays
                // empty.
                readBindings(element, button.bindings);
                overlay = button;
                break;
            }
            case CONTAINER:
            {
                ContainerOverlay container = new ContainerOverlay(id);
                container.defaultState = element.get("defaultState");
                container.hiddenUntilTriggered = element.flag("hiddenUntilTriggered", false);
                container.circularViewEnabled = element.flag("circularViewEnabled", false);
                container.stateTransitionDuration = element.integer("stateTransitionDuration", 500);
                // Children are read recursively with the same rules, so nested containers and
                // slideshows arrive here already converted.
                splitByOrientation(readOverlays(element.child("overlays"), root), container.portraitChildren,
                    container.landscapeChildren);
                // Each state records the id attributes of its child elements; a state with no
                // children, or whose ids match no overlay, shows nothing.
                for (Element state : element.descendants("states", "state"))
                {
                    Set<String> members = new HashSet<String>();
                    for (Element member : state.children)
                        members.add(member.get("id"));
                    container.overlayStates.put(state.get("id"), members);
                }
                // An event's handler defaults to changeState and its direction to normal;
                // toMultiState turns these into a swipe behaviour.
                for (Element item : element.descendants("events", "event"))
                {
                    OverlayEvent event = new OverlayEvent();
                    event.type = OverlayEvent.Type.fromString(item.get("type"));
                    event.handler = OverlayEvent.Handler.fromString(item.get("handler", "changeState"));
                    event.reverseDirection = item.flag("reverseDirection", false);
                    container.overlayEvents.add(event);
                }
                readBindings(element, container.bindings);
                overlay = container;
                break;
            }
            case SLIDESHOW:
            {
                SlideshowOverlay slideshow = new SlideshowOverlay(id);
                slideshow.autoStart = element.flag("autoStart", false);
                // Slideshow timings are seconds as floats and become milliseconds in addSlideshow;
                // the default crossFadeImageDelay 0.5 becomes a 500 ms state transition.
                slideshow.autoStartDelay = element.number("autoStartDelay", 0.0f);
                slideshow.autoTransitionDuration = element.number("autoTransitionDuration", 2.0f);
                slideshow.crossFadeImages = element.flag("crossFadeImages", true);
                slideshow.crossFadeImageDelay = element.number("crossFadeImageDelay", 0.5f);
                // loopCount defaults to -1 here, unlike the image sequence's 0, and is passed
                // unchanged to the play action.
                slideshow.loopCount = element.integer("loopCount", -1);
                slideshow.reverseImageOrder = element.flag("reverseImageOrder", false);
                slideshow.tapEnabled = element.flag("tapEnabled", true);
                slideshow.swipeEnabled = element.flag("swipeEnabled", true);
                slideshow.autoPlayStopAtLast = element.flag("autoPlayStopAtLast", false);
                // Insertion-ordered maps keep slides in document order; a repeated id in one
                // orientation replaces the earlier asset but keeps its first position.
                slideshow.portraitAssets = new LinkedHashMap<String, Asset>();
                slideshow.landscapeAssets = new LinkedHashMap<String, Asset>();
                for (OverlayAsset asset : assets)
                {
                    (asset.isLandscape ? slideshow.landscapeAssets : slideshow.portraitAssets)
                        .put(asset.id, asset(asset, root));
                }
                // Each orientation's layout holds its own display bounds and the buttons marked
                // with that orientation.
                slideshow.portraitLayout = readSlideshowLayout(element, false);
                slideshow.landscapeLayout = readSlideshowLayout(element, true);
                overlay = slideshow;
                break;
            }
            case IMAGE_PAN:
            {
                ImagePanOverlay pan = new ImagePanOverlay(id);
                pan.portraitAsset = first(findAssets(assets, false, null, root));
                pan.landscapeAsset = first(findAssets(assets, true, null, root));
                // The initial viewport comes from the initialViewport child of each orientation
                // and is null when absent.
                pan.portraitInitialViewport = element.rect("initialViewport", false);
                pan.landscapeInitialViewport = element.rect("initialViewport", true);
                overlay = pan;
                break;
            }
            case IMAGE_SEQUENCE:
            {
                ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
                // framesPerSecond defaults to 16, read as a float.
                sequence.framesPerSecond = element.number("framesPerSecond", 16);
                sequence.autoStart = element.flag("autoStart", false);
                sequence.autoStartDelay = element.integer("autoStartDelay", 0);
                sequence.loopCount = element.integer("loopCount", 0);
                sequence.autoPlayStopAtLast = element.flag("autoPlayStopAtLast", false);
                sequence.reverseImageOrder = element.flag("reverseImageOrder", false);
                sequence.circularViewEnabled = element.flag("circularViewEnabled", true);
                sequence.swipeEnabled = element.flag("swipeEnabled", true);
                sequence.tapEnabled = element.flag("tapEnabled", true);
                // A sequence keeps every asset of an orientation, in document order, as its
                // frames.
                sequence.portraitAssets = findAssets(assets, false, null, root);
                sequence.landscapeAssets = findAssets(assets, true, null, root);
                overlay = sequence;
                break;
            }
            case SCROLLABLE_FRAME:
            {
                ScrollableFrameOverlay frame = new ScrollableFrameOverlay(id);
                frame.showScrollIndicators = element.flag("showScrollIndicators", true);
                frame.allowVerticalScroll = element.flag("allowVerticalScroll", false);
                frame.allowHorizontalScroll = element.flag("allowHorizontalScroll", false);
                frame.portraitScrollableBounds = element.rect("scrollableBounds", false);
                frame.landscapeScrollableBounds = element.rect("scrollableBounds", true);
                // Frame children are split by orientation like a container's; both scroll axes are
                // off unless set.
                splitByOrientation(readOverlays(element.child("overlays"), root), frame.portraitChildren,
                    frame.landscapeChildren);
                readBindings(element, frame.bindings);
                overlay = frame;
                break;
            }
            case WEBVIEW:
            {
                WebviewOverlay web = new WebviewOverlay(id);
                // Webview, audio and video overlays require a source; a relative one is taken
                // inside the article folder.
                web.uri = resolve(root, element.get("source"));
                web.autoStart = element.flag("autoStart", false);
                web.autoStartDelay = element.integer("autoStartDelay", 0);
                web.useTransparentBackground = element.flag("useTransparentBackground", false);
                web.userInteractionEnabled = element.flag("userInteractionEnabled", true);
                web.scaleContentToFit = element.flag("scaleContentToFit", false);
                web.hasSoftBottom = element.flag("hasSoftBottom", false);
                web.isTrustedContent = element.flag("isTrustedContent", false);
                overlay = web;
                break;
            }
            case AUDIO:
            {
                AudioOverlay audio = new AudioOverlay(id);
                audio.uri = resolve(root, element.get("source"));
                audio.autoStart = element.flag("autoStart", false);
                audio.autoStartDelay = element.integer("autoStartDelay", 0);
                audio.continuePlayingInBackground = element.flag("continuePlayingInBackground", false);
                // Audio keeps every play and pause asset per orientation, not just the first.
                audio.portraitPlayAssets = findAssets(assets, false, "play", root);
                audio.landscapePlayAssets = findAssets(assets, true, "play", root);
                audio.portraitPauseAssets = findAssets(assets, false, "pause", root);
                audio.landscapePauseAssets = findAssets(assets, true, "pause", root);
                overlay = audio;
                break;
            }
            case VIDEO:
            {
                VideoOverlay video = new VideoOverlay(id);
                video.uri = resolve(root, element.get("source"));
                video.autoStart = element.flag("autoStart", false);
                video.autoStartDelay = element.integer("autoStartDelay", 0);
                video.playInContext = element.flag("playInContext", true);
                video.showControlsByDefault = element.flag("showControlsByDefault", false);
                video.hideWhenFinishedPlaying = element.flag("hideWhenFinishedPlaying", true);
                video.allowPause = element.flag("allowPause", true);
                overlay = video;
                break;
            }
            default:
                // Ad, application and panorama overlays have no view in this viewer.
                return;
        }

        // Bounds are read after the switch so every kind gets them; a kind without a bounds child
        // for an orientation stays out of that orientation when split.
        overlay.portraitBounds = element.rect("bounds", false);
        overlay.landscapeBounds = element.rect("bounds", true);
        overlay.contentDescriptionForAutomation = element.get("description");

        // Containers and slideshows are replaced here: a container by one MultiStateOverlay, a
        // slideshow by a MultiStateOverlay followed by separate button overlays.
        if (overlay instanceof ContainerOverlay)
            result.add(toMultiState((ContainerOverlay) overlay));
        else if (overlay instanceof SlideshowOverlay)
            addSlideshow((SlideshowOverlay) overlay, result);
        else
            result.add(overlay);
    }

    private static List<OverlayAsset> readOverlayAssets(Element element)
    {
        // Only direct children named asset are taken, in document order; their sources stay as raw
        // strings until asset(OverlayAsset, File) resolves them.
        List<OverlayAsset> assets = new ArrayList<OverlayAsset>();
        for (Element item : element.children)
        {
            if (item.name.equals("asset"))
            {
                OverlayAsset asset = new OverlayAsset();
                // An asset without orientation counts as portrait.
                asset.isLandscape = item.isLandscape();
                asset.type = AssetType.fromString(item.get("type", "raster"));
                asset.source = item.get("source");
                asset.id = item.get("id");
                asset.tag = item.get("tag");
                // The size is null unless the asset has a width attribute.
                asset.size = size(item);
                assets.add(asset);
            }
        }
        return assets;
    }

    private static SlideshowOverlay.Layout readSlideshowLayout(Element element, boolean landscape)
    {
        // Display bounds are null without a matching displayBounds child; addSlide then falls back
        // to the slideshow's own size.
        SlideshowOverlay.Layout layout = new SlideshowOverlay.Layout();
        layout.displayBounds = element.rect("displayBounds", landscape);
        layout.buttons = new ArrayList<SlideshowOverlay.Button>();
        for (Element item : element.children)
        {
            // Only button children of the matching orientation are taken; rect() reads each
            // button's own x, y, width and height, which are relative to the slideshow.
            if (item.name.equals("button") && item.isLandscape() == landscape)
            {
                SlideshowOverlay.Button button = new SlideshowOverlay.Button();
                button.defaultId = item.get("defaultId");
                button.selectedId = item.get("selectedId");
                button.targetId = item.get("targetId");
                button.stopEnabled = item.flag("stopEnabled", false);
                button.bounds = item.rect();
                layout.buttons.add(button);
            }
        }
        return layout;
    }

    /**
     * A container shows one of its states at a time; each state holds the children it names.
     */
    private static MultiStateOverlay toMultiState(ContainerOverlay container)
    {
        MultiStateOverlay overlay = new MultiStateOverlay(container.id);
        copyOverlay(container, overlay);
        // Bounds, automation description, bindings and the display flags carry over; the bindings
        // are added to the new overlay's own list.
        overlay.bindings.addAll(container.bindings);
        overlay.hiddenUntilTriggered = container.hiddenUntilTriggered;
        overlay.circularViewEnabled = container.circularViewEnabled;
        overlay.stateTransitionDuration = container.stateTransitionDuration;

        // Each state gets the children whose id it lists, separately per orientation; a child may
        // appear in several states, and a child named by no state is shown in none.
        for (Map.Entry<String, Set<String>> entry : container.overlayStates.entrySet())
        {
            MultiStateOverlay.State state = new MultiStateOverlay.State(entry.getKey(), overlay);
            for (Overlay child : container.portraitChildren)
            {
                if (entry.getValue().contains(child.id))
                    state.portraitChildren.add(child);
            }
            for (Overlay child : container.landscapeChildren)
            {
                if (entry.getValue().contains(child.id))
                    state.landscapeChildren.add(child);
            }
            overlay.states.put(state.id, state);
        }
        // A named defaultState is looked up among the states just built; with none named, the
        // first state the states map yields is used, or null when there are no states.
        overlay.defaultState = container.defaultState != null ? overlay.states.get(container.defaultState)
            : overlay.states.isEmpty() ? null : overlay.states.values().iterator().next();

        // Only change-state events set the swipe: HORIZONTAL_SWIPE maps to horizontal and any
        // other event type to vertical, the reverse variant when reverseDirection is set. When
        // several events qualify, the last one wins.
        for (OverlayEvent event : container.overlayEvents)
        {
            if (event.handler == OverlayEvent.Handler.CHANGE_STATE)
            {
                if (event.type == OverlayEvent.Type.HORIZONTAL_SWIPE)
                    overlay.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE
                        : MultiStateOverlay.SwipeBehavior.HORIZONTAL;
                else
                    overlay.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE
                        : MultiStateOverlay.SwipeBehavior.VERTICAL;
            }
        }
        return overlay;
    }

    /**
     * A slideshow becomes a multi-state overlay with one image state per slide, which plays on
     * entering the view when autoStart is set, and one button overlay per slideshow button, which
     * shows its slide when clicked and stays selected while that slide shows.
     */
    private static void addSlideshow(SlideshowOverlay slideshow, List<Overlay> result)
    {
        // The slideshow becomes a MultiStateOverlay under the slideshow's own id, the id the
        // button actions below target.
        MultiStateOverlay overlay = new MultiStateOverlay(slideshow.id);
        copyOverlay(slideshow, overlay);
        // With cross-fading the transition is the cross-fade delay in ms, e.g. 0.5 s gives
        // Math.round(500.0f) = 500; without it slides switch with a 0 ms transition.
        overlay.stateTransitionDuration = slideshow.crossFadeImages ? Math.round(slideshow.crossFadeImageDelay * 1000) : 0;
        if (slideshow.swipeEnabled)
            overlay.swipeBehavior = MultiStateOverlay.SwipeBehavior.HORIZONTAL;

        // Slide order is the union of ids, portrait first: portrait a,b and landscape b,c give
        // a,b,c, or c,b,a with reverseImageOrder.
        Set<String> ids = new LinkedHashSet<String>(slideshow.portraitAssets.keySet());
        ids.addAll(slideshow.landscapeAssets.keySet());
        List<String> order = new ArrayList<String>(ids);
        if (slideshow.reverseImageOrder)
            Collections.reverse(order);

        // The first id in that order becomes the default state.
        for (String id : order)
        {
            MultiStateOverlay.State state = new MultiStateOverlay.State(id, overlay);
            // A slide appears only in the orientations that have an asset with that id and
            // slideshow bounds; otherwise that orientation's list in the state stays empty.
            addSlide(state.portraitChildren, id, slideshow.portraitAssets.get(id), slideshow.portraitLayout, slideshow.portraitBounds);
            addSlide(state.landscapeChildren, id, slideshow.landscapeAssets.get(id), slideshow.landscapeLayout, slideshow.landscapeBounds);
            overlay.states.put(id, state);
            if (overlay.defaultState == null)
                overlay.defaultState = state;
        }

        // A tap advances to the next state; true is the forward flag, the same one readAction
        // reads from forward.
        if (slideshow.tapEnabled)
        {
            OnEventOverlayBinding tap = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
            tap.action = new NextStateOverlayAction(true);
            overlay.bindings.add(tap);
        }
        // Autostart on entering the view runs a sequence: sleep autoStartDelay, then play one
        // slide per autoTransitionDuration. With the defaults 0 and 2.0 that is a 0 ms sleep and a
        // 2000 ms play delay.
        if (slideshow.autoStart)
        {
            PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
            play.delayInMs = Math.round(slideshow.autoTransitionDuration * 1000);
            play.stopAtEnd = slideshow.autoPlayStopAtLast;
            play.loopCount = slideshow.loopCount;
            // The play action reuses the cross-fade transition computed above.
            play.stateTransitionDurationInMs = overlay.stateTransitionDuration;

            SleepOverlayAction sleep = new SleepOverlayAction();
            sleep.timeInMs = Math.round(slideshow.autoStartDelay * 1000);

            OverlayActionGroup start = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
            start.actions = new ArrayList<BaseOverlayAction>();
            start.actions.add(sleep);
            start.actions.add(play);

            OnEventOverlayBinding enter = new OnEventOverlayBinding(OnEventOverlayBinding.Type.ENTERVIEW);
            enter.action = start;
            overlay.bindings.add(enter);
        }
        // The slideshow overlay is added before its buttons, and portrait buttons before landscape
        // ones.
        result.add(overlay);

        addSlideshowButtons(slideshow, slideshow.portraitLayout, slideshow.portraitAssets, false, result);
        addSlideshowButtons(slideshow, slideshow.landscapeLayout, slideshow.landscapeAssets, true, result);
    }

    private static void addSlide(List<Overlay> children, String id, Asset asset, SlideshowOverlay.Layout layout, Rect bounds)
    {
        // Without an asset for this orientation or slideshow bounds in it, no slide is added.
        if (asset == null || bounds == null)
            return;

        ImageOverlay slide = new ImageOverlay(id);
        // A slide scales isomorphically and uses one asset and one Rect for both orientations,
        // since each children list belongs to only one orientation.
        slide.scalingBehavior = ScalingBehavior.ISOMORPHIC;
        slide.portraitAsset = slide.landscapeAsset = asset;
        // Bounds are relative to the slideshow: displayBounds when given, else the whole slideshow
        // from (0,0), so a 400x300 slideshow gives (0,0)-(400,300).
        slide.portraitBounds = slide.landscapeBounds = layout.displayBounds != null ? layout.displayBounds
            : new Rect(0, 0, bounds.width(), bounds.height());
        children.add(slide);
    }

    private static void addSlideshowButtons(SlideshowOverlay slideshow, SlideshowOverlay.Layout layout,
        Map<String, Asset> assets, boolean landscape, List<Overlay> result)
    {
        // Buttons are placed on the page, so their slideshow-relative bounds need the slideshow's
        // origin; no bounds in this orientation means no buttons for it.
        Rect origin = landscape ? slideshow.landscapeBounds : slideshow.portraitBounds;
        if (origin == null)
            return;
        for (SlideshowOverlay.Button item : layout.buttons)
        {
            // The id joins slideshow id and target slide, e.g. show/slide2, with /landscape
            // appended so the two orientations' buttons get distinct ids.
            ButtonOverlay button = new ButtonOverlay(slideshow.id + "/" + item.targetId + (landscape ? "/landscape" : ""));
            // A copy is offset so the layout's own bounds stay unchanged: a button at
            // (10,10)-(60,40) in a slideshow at (100,200) becomes (110,210)-(160,240).
            Rect bounds = new Rect(item.bounds);
            bounds.offset(origin.left, origin.top);
            if (landscape)
            {
                button.landscapeBounds = bounds;
                // The normal image is the asset of the defaultId slide and the down image that of
                // selectedId; an id with no asset gives null.
                button.landscapeNormalAsset = assets.get(item.defaultId);
                // In landscape the selectedId asset serves as the selected image too.
                button.landscapeDownAsset = button.landscapeSelectedAsset = assets.get(item.selectedId);
            }
            else
            {
                button.portraitBounds = bounds;
                button.portraitNormalAsset = assets.get(item.defaultId);
                button.portraitDownAsset = assets.get(item.selectedId);
            }

            // A click shows the target slide by setting the slideshow overlay's state to targetId.
            ChangeStateOverlayAction show = new ChangeStateOverlayAction();
            show.target = slideshow.id;
            show.state = item.targetId;
            OnEventOverlayBinding click = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
            click.action = show;
            // With stopEnabled the click stops the slideshow first and then changes state, as one
            // sequence group that replaces the plain change-state action.
            if (item.stopEnabled)
            {
                StopOverlayAction stop = new StopOverlayAction();
                stop.target = slideshow.id;
                OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
                group.actions = new ArrayList<BaseOverlayAction>();
                group.actions.add(stop);
                group.actions.add(show);
                click.action = group;
            }
            button.bindings.add(click);

            // This binding sets selected to true while the slideshow's state equals targetId and
            // to false otherwise, so the button marks the slide being shown.
            MatchOverlayBinding selected = new MatchOverlayBinding();
            selected.target = slideshow.id;
            selected.attributeToMatch = "state";
            selected.valueToMatch = item.targetId;
            selected.attributeToSet = "selected";
            selected.valueToSetIfMatch = "true";
            selected.valueToSetIfNoMatch = "false";
            button.bindings.add(selected);

            result.add(button);
        }
    }

    private static void copyOverlay(Overlay from, Overlay to)
    {
        // Only bounds and the automation description are taken; the Rect objects are the same
        // instances, not copies.
        to.portraitBounds = from.portraitBounds;
        to.landscapeBounds = from.landscapeBounds;
        to.contentDescriptionForAutomation = from.contentDescriptionForAutomation;
    }

    private static void splitByOrientation(List<Overlay> overlays, List<Overlay> portrait, List<Overlay> landscape)
    {
        // The two checks are independent, so an overlay may go to both lists, to one, or to
        // neither.
        for (Overlay overlay : overlays)
        {
            if (overlay.portraitBounds != null)
                portrait.add(overlay);
            if (overlay.landscapeBounds != null)
                landscape.add(overlay);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Bindings and actions
    // ------------------------------------------------------------------------------------------

    private static void readBindings(Element element, List<IOverlayBinding> bindings)
    {
        // Without a bindings child the list is left as it was.
        Element container = element.child("bindings");
        if (container == null)
            return;

        // Only onEvent and match children are read; other names are ignored.
        for (Element item : container.children)
        {
            if (item.name.equals("onEvent"))
            {
                OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.fromString(item.get("type")));
                binding.target = item.get("target");
                // Only the first child of onEvent is its action; an empty onEvent gets a null
                // action.
                binding.action = item.children.isEmpty() ? null : readAction(item.children.get(0));
                bindings.add(binding);
            }
            else if (item.name.equals("match"))
            {
                MatchOverlayBinding binding = new MatchOverlayBinding();
                binding.target = item.get("target");
                binding.attributeToMatch = item.get("attributeToMatch");
                binding.valueToMatch = item.get("valueToMatch");
                binding.attributeToSet = item.get("attributeToSet");
                binding.valueToSetIfMatch = item.get("valueToSetIfMatch");
                binding.valueToSetIfNoMatch = item.get("valueToSetIfNoMatch");
                bindings.add(binding);
            }
        }
    }

    /**
     * Builds one action from an element, recursing for groups; the element name picks the kind.
     */
    private static BaseOverlayAction readAction(Element element)
    {
        BaseOverlayAction action;

        switch (element.name)
        {
            case "group":
            {
                // A group's children are read in order and may themselves be groups.
                OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.fromString(element.get("type")));
                group.actions = new ArrayList<BaseOverlayAction>();
                for (Element child : element.children)
                    group.actions.add(readAction(child));
                action = group;
                break;
            }
            case "changeState":
            {
                ChangeStateOverlayAction change = new ChangeStateOverlayAction();
                change.state = element.get("state");
                action = change;
                break;
            }
            case "nextState":
            {
                // nextState runs forward unless forward is set to false.
                NextStateOverlayAction next = new NextStateOverlayAction(element.flag("forward", true));
                next.stopAtEnd = element.flag("stopAtEnd", false);
                action = next;
                break;
            }
            case "playSlideshow":
            {
                PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
                play.stopAtEnd = element.flag("stopAtEnd", false);
                // playSlideshow defaults to a 2000 ms delay and a 0 ms transition.
                play.delayInMs = element.integer("delay", 2000);
                play.reverseDirection = element.flag("reverse", false);
                play.toggle = element.flag("toggle", false);
                play.stateTransitionDurationInMs = element.integer("stateTransitionDuration", 0);
                action = play;
                break;
            }
            case "start":
            {
                StartOverlayAction start = new StartOverlayAction();
                start.stopAtEnd = element.flag("stopAtEnd", false);
                action = start;
                break;
            }
            case "stop":
                action = new StopOverlayAction();
                break;
            case "pause":
                action = new PauseOverlayAction();
                break;
            case "reset":
                action = new ResetOverlayAction();
                break;
            case "sleep":
            {
                SleepOverlayAction sleep = new SleepOverlayAction();
                sleep.timeInMs = element.integer("time", 0);
                action = sleep;
                break;
            }
            case "setProperty":
            {
                SetPropertyOverlayAction set = new SetPropertyOverlayAction();
                set.propertyName = element.get("name");
                set.propertyValue = element.get("value");
                action = set;
                break;
            }
            case "openLink":
                action = new OpenLinkAction(Uri.parse(element.require("uri")), element.flag("requestConfirmation", false),
                    element.flag("openInApp", false));
                break;
            default:
                // An unknown action name fails the whole article: readArticleFolioXml wraps this
                // in FolioReaderException.
                throw new IllegalArgumentException("Unknown overlay action " + element.name);
        }

        // Every action, groups included, gets loopCount, 1 when absent.
        action.loopCount = element.integer("loopCount", 1);
        // target is set only on OverlayAction subclasses; on other actions a target attribute is
        // ignored.
        if (action instanceof OverlayAction)
            ((OverlayAction) action).target = element.get("target");
        return action;
    }

    // ------------------------------------------------------------------------------------------
    // Assets
    // ------------------------------------------------------------------------------------------

    /**
     * The assets of one orientation (any when landscape is null) with the given tag (any when tag
     * is null), in document order.
     */
    private static List<Asset> findAssets(List<OverlayAsset> assets, Boolean landscape, String tag, File root)
    {
        // Each call builds new Asset objects, so two calls with the same filter return distinct
        // instances.
        List<Asset> result = new ArrayList<Asset>();
        for (OverlayAsset asset : assets)
        {
            // landscape is a Boolean so null can mean either orientation; it is unboxed only after
            // the null check.
            if ((landscape == null || asset.isLandscape == landscape) && (tag == null || tag.equals(asset.tag)))
                result.add(asset(asset, root));
        }
        return result;
    }

    /**
     * Null for an empty list, so a missing asset leaves the overlay field null.
     */
    private static Asset first(List<Asset> assets)
    {
        return assets.isEmpty() ? null : assets.get(0);
    }

    /**
     * The Uri of the first asset, or null for an empty list.
     */
    private static Uri uri(List<Asset> assets)
    {
        return assets.isEmpty() ? null : assets.get(0).uri;
    }

    /**
     * Resolves the raw source against the article folder; a missing source throws
     * IllegalArgumentException.
     */
    private static Asset asset(OverlayAsset asset, File root)
    {
        return asset(asset.type, resolve(root, asset.source), asset.size);
    }

    /**
     * Page renditions were resolved in readRendition, so the source is used as it is; a null
     * rendition gives null.
     */
    private static Asset asset(AssetRendition rendition)
    {
        return rendition == null ? null : asset(rendition.type, rendition.source, rendition.size);
    }

    /**
     * PDF and HTML get their own asset classes; every other type, raster included, becomes a
     * RasterAsset.
     */
    private static Asset asset(AssetType type, Uri uri, Dimension size)
    {
        switch (type)
        {
            case PDF:
                return new PdfAsset(uri, 0, size);
            case HTML:
                return new HtmlAsset(uri, size);
            default:
                return new RasterAsset(uri, size);
        }
    }

    /**
     * A source with a scheme is taken as it is; any other is a path inside the article folder.
     */
    private static Uri resolve(File root, String source)
    {
        // A missing source is raised as IllegalArgumentException, which readArticleFolioXml
        // reports as FolioReaderException.
        if (source == null)
            throw new IllegalArgumentException("Missing source");
        // Any colon marks a scheme, so such a source is parsed as it is, while "media/a.mp4"
        // becomes a file Uri for root/media/a.mp4.
        return source.contains(":") ? Uri.parse(source) : Uri.fromFile(new File(root, source));
    }

    /**
     * A width attribute decides whether a size exists; height defaults to 0, so width="300" alone
     * gives 300x0, which Dimension.isValid rejects.
     */
    private static Dimension size(Element element)
    {
        return element.get("width") == null ? null
            : new Dimension(element.integer("width", 0), element.integer("height", 0));
    }

    /**
     * Like Element.require, but throws the checked FolioReaderException for callers that declare
     * it.
     */
    private static String required(Element element, String name) throws FolioReaderException
    {
        String value = element.get(name);
        if (value == null)
            throw new FolioReaderException("<" + element.name + "> has no " + name);
        return value;
    }

    // ------------------------------------------------------------------------------------------
    // Document
    // ------------------------------------------------------------------------------------------

    private static Element readDocument(InputStream input) throws FolioReaderException
    {
        // Parse and I/O errors become FolioReaderException; the stream is closed in every case and
        // a failure to close is ignored.
        try
        {
            XmlPullParser parser = createParser(input);
            // Moves the parser onto the root start tag, which readElement expects to be on.
            parser.nextTag();
            return readElement(parser);
        }
        catch (XmlPullParserException e)
        {
            throw new FolioReaderException(e);
        }
        catch (IOException e)
        {
            throw new FolioReaderException(e);
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Reads the element the parser is on, with its attributes, child elements and text, and ends
     * on its END_TAG.
     */
    private static Element readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Attributes go into a HashMap, so their order is not kept.
        Element element = new Element(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++)
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));

        // Each nested START_TAG is read recursively, which leaves the parser on that child's
        // END_TAG, so the next END_TAG seen here is this element's own; reaching the end of the
        // document first is an error.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            // Text is stored only before the first child element, the last such text event
            // winning; text after a child is dropped, so mixed content keeps only its leading
            // part.
            if (parser.getEventType() == XmlPullParser.START_TAG)
                element.children.add(readElement(parser));
            else if (parser.getEventType() == XmlPullParser.TEXT && element.children.isEmpty())
                element.text = parser.getText();
            else if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("Unexpected end of document");
        }
        return element;
    }

    /**
     * One element of a Folio.xml document.
     */
    private static final class Element
    {
        final String name;
        /**
         * Attribute values by name; a missing attribute reads as null from get.
         */
        final Map<String, String> attributes = new HashMap<String, String>();
        /**
         * Child elements in document order.
         */
        final List<Element> children = new ArrayList<Element>();
        /**
         * Text before the first child element, or null if there was none.
         */
        String text;

        Element(String name)
        {
            this.name = name;
        }

        String get(String attribute)
        {
            return attributes.get(attribute);
        }

        /**
         * Unlike get, a missing attribute throws IllegalArgumentException, which inside
         * readArticleFolioXml's try becomes FolioReaderException.
         */
        String require(String attribute)
        {
            String value = attributes.get(attribute);
            if (value == null)
                throw new IllegalArgumentException("<" + name + "> has no " + attribute);
            return value;
        }

        String get(String attribute, String defaultValue)
        {
            String value = attributes.get(attribute);
            return value != null ? value : defaultValue;
        }

        /**
         * A missing attribute reaches the converter as null together with the default.
         */
        boolean flag(String attribute, boolean defaultValue)
        {
            return convertToBoolean(get(attribute), defaultValue);
        }

        int integer(String attribute, int defaultValue)
        {
            return convertToInt(get(attribute), defaultValue);
        }

        /**
         * Float.parseFloat throws NumberFormatException, itself an IllegalArgumentException, on a
         * malformed value; only a missing one takes the default.
         */
        float number(String attribute, float defaultValue)
        {
            String value = get(attribute);
            return value != null ? Float.parseFloat(value) : defaultValue;
        }

        /**
         * Only the exact value "landscape" counts; any other or missing orientation means
         * portrait.
         */
        boolean isLandscape()
        {
            return "landscape".equals(get("orientation"));
        }

        /**
         * Reads x, y, width and height, each 0 when absent: x=10 y=20 width=100 height=50 gives
         * (10,20)-(110,70).
         */
        Rect rect()
        {
            int x = integer("x", 0);
            int y = integer("y", 0);
            return new Rect(x, y, x + integer("width", 0), y + integer("height", 0));
        }

        /**
         * The rectangle of the named child for one orientation, or null.
         */
        Rect rect(String name, boolean landscape)
        {
            for (Element child : children)
            {
                if (child.name.equals(name) && child.isLandscape() == landscape)
                    return child.rect();
            }
            return null;
        }

        /**
         * The first child with that name, or null; later ones with the same name are never looked
         * at.
         */
        Element child(String name)
        {
            for (Element child : children)
            {
                if (child.name.equals(name))
                    return child;
            }
            return null;
        }

        /**
         * Null both when the child is missing and when it has no text of its own.
         */
        String text(String name)
        {
            Element child = child(name);
            return child != null ? child.text : null;
        }

        /**
         * The elements named item inside the child named list, in order; empty if there is none.
         */
        List<Element> descendants(String list, String item)
        {
            // Only one level is searched, inside the first child named list; matching items
            // anywhere else are not found.
            List<Element> result = new ArrayList<Element>();
            Element container = child(list);
            if (container != null)
            {
                for (Element child : container.children)
                {
                    if (child.name.equals(item))
                        result.add(child);
                }
            }
            return result;
        }
    }
}
