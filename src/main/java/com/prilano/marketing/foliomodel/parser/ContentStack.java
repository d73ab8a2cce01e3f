/*
 * Models one article as a folio descriptor: its layout and scrolling options, text metadata, flags
 * for the kinds of media it contains, and per-orientation lists of assets and overlays. Text
 * metadata defaults to empty strings, and the tag, intent and other-metadata collections start
 * empty. The asset and overlay lists, toc, contentId, subFolio and lastUpdated start null until
 * they are set.
 */
package com.prilano.marketing.foliomodel.parser;

import android.net.Uri;

import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A ContentStack model object. Represents a single article.
 */
class ContentStack extends FolioDescriptor {
	private static final long serialVersionUID = 1L;
	/**
	 * Orientations in which smooth scrolling applies; none by default.
	 */
	public SupportedOrientations smoothScrolling = SupportedOrientations.NONE;
	public LayoutType layout = LayoutType.VERTICAL;
	public boolean alwaysDisplayOverlays = true;
	public Uri toc;
	public String contentId;
	public boolean enableZooming = false;
	public String title = "";
	public String description = "";
	public String author = "";
	public String kicker = "";
	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<String> intents = new ArrayList<String>();
	public boolean hasPhoto = false;
	public boolean hasVideo = false;
	public boolean hasAudio = false;
	public boolean hasSlideshow = false;
	public boolean isAdvertisement = false;
	public boolean hideFromToc = false;
	public String subFolio;
	public HashMap<String,String> otherMetadata = new HashMap<String, String>();
	public List<ContentStackAsset> portraitAssets;
	public List<ContentStackAsset> landscapeAssets;
	public List<Overlay> portraitOverlays;
	public List<Overlay> landscapeOverlays;
	public String section = "";
	public Date lastUpdated;
	public boolean isTrustedContent = false;
}
