/*
 * Holds one article's metadata as public, serializable fields that callers read and assign
 * directly, with no accessors or checks. Every field is an object type that starts as null,
 * meaning the value was not specified. Boxed Boolean and Integer types keep "unset" distinct from
 * false or zero. ArticleInstallationDescriptor extends it with local install state, and
 * FolioDescriptor keeps a list of these per folio.
 */
package com.prilano.marketing.model.vo;

import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
 File Name: class ArticleDescriptor.java

 Abstract:
   ArticleDescriptor is a container of article metadata. Fields are null if they were
   not specified.
 */

public class ArticleDescriptor implements Serializable {
    public String id = null;
    public String serverId = null;
    public Integer serverVersion = null;
    /**
     * Both sizes are boxed Longs, so values beyond the int range fit and null marks an unknown
     * size.
     */
    public Long downloadSize = null;
    public Long uncompressedSize = null;
    public String md5 = null;
    public String section = null;
    public DownloadPriority downloadPriority = null;
    /**
     * Page counts are kept separately per orientation, and each stays null until set.
     */
    public Integer portraitPages = null;
    public Integer landscapePages = null;
    public List<Tile> portraitTiles = null;
    public List<Tile> landscapeTiles = null;
    public LayoutType portraitLayoutPolicy = null;
    public SupportedOrientations orientations = null;
    public Boolean isPortraitSmoothscrolling = null;
    public LayoutType landscapeLayoutPolicy = null;
    public Boolean isLandscapeSmoothscrolling = null;
    public String title = null;
    public String description = null;
    public String author = null;
    public String kicker = null;
    public Boolean hasPhoto = null;
    public Boolean hasVideo = null;
    public Boolean hasAudio = null;
    public Boolean hasSlideshow = null;
    public Boolean isAdvertisement = null;
    public Boolean hideFromToc = null;
    public TargetDimension targetDimensions = null;
    public Version formatVersion = null;
    public Version targetViewerVersion = null;
    public String portraitThumbnail = null;
    public String landscapeThumbnail = null;
    public String tocThumbnail = null;
    public Date    lastUpdated = null;
    public Boolean alwaysDisplayOverlays = null;
    public Boolean enableZooming = null;

    public ArrayList<String> tags = null;
    public ArrayList<String> intents = null;
    public HashMap<String, String> otherMetadata = null;

    public File root = null;

    public Boolean isTrustedContent = null;
    /**
     * index has no explicit initializer but, as an object field, it still starts as null like the
     * rest.
     */
    public Integer index;
}
