/*
 * Answers orientation-dependent questions about folios and articles: first which orientation
 * applies, then which bounds, tiles, page count, layout policy, scrolling mode and dimensions go
 * with it. The per-article methods route through getArticleOrientation, which reads the owning
 * folio's supported orientations, so an article follows its folio. Device orientation is read only
 * for folios that support both orientations, through a statically injected DeviceUtils.
 */
package com.prilano.marketing.folioview.controller;

import android.graphics.Rect;

import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.HtmlAsset;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewUtils
{

	@Inject
	public FolioViewUtils()
	{

	}
	
	/**
	 * Static and filled by Dagger static injection. It must be injected before
	 * getCurrentFolioOrientation runs for a folio that supports both orientations; other folios
	 * never read it.
	 */
	@Inject
	static DeviceUtils _deviceUtils;
	
	/**
	 * Landscape-only folios are landscape, and folios that support both follow the device. Any
	 * other value, null included, falls back to portrait.
	 */
	public Orientation getCurrentFolioOrientation(Folio folio)
	{
		Orientation orientation = Orientation.PORTRAIT;
		if (folio.getSupportedOrientations() == SupportedOrientations.BOTH)
    {
      orientation = _deviceUtils.getCurrentOrientation();
    }
    else if (folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY)
    {
      orientation = Orientation.LANDSCAPE;
    }
    else
		{
			orientation = Orientation.PORTRAIT;
		}
		return orientation;
	}
	
	public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation)
	{
    // Any orientation other than PORTRAIT, null included, selects the landscape bounds.
    return orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
	}

  public Rect getCurrentOverlayBounds(Overlay overlay, Article article)
  {
    Orientation orientation = getArticleOrientation(article);
    return getCurrentOverlayBounds(overlay, orientation);
  }

	public Orientation getArticleOrientation(Article article)
	{
		return getCurrentFolioOrientation(article.getFolio());
	}

  public boolean articleIsPortrait(Article article)
  {
    return getArticleOrientation(article) == Orientation.PORTRAIT;
  }
	
	public Dimension getCurrentFolioDimensions(Folio folio)
	{
		TargetDimension targetDimension = folio.getTargetDimensions();
		// Portrait passes the narrow side first and the wide side second, and landscape swaps
		// them. Example: narrow 768 and wide 1024 give (768, 1024) in portrait and (1024, 768) in
		// landscape. FolioBackStackManager reads width from the result to compute scroll offsets.
		return getCurrentFolioOrientation(folio) == Orientation.PORTRAIT ? new Dimension(targetDimension.narrowDimension, targetDimension.wideDimension) : new Dimension(targetDimension.wideDimension, targetDimension.narrowDimension);
	}
	
	/**
	 * Get a list of tiles for the current article orientation
	 * @param article
	 */
	public List<Tile> getCurrentArticleTiles(Article article){
		return articleIsPortrait(article) ? article.getPortraitTiles() : article.getLandscapeTiles();
	}
	
	/**
	 * Get the number of pages for the current article orientation, falling back to the tile count
	 * @param article
	 */
	public int getCurrentArticleNumberOfPages(Article article){
		
		// -1 means no stored page count. A stored -1 falls back to the tile count and stays -1 if
		// the tile list is null, while an empty list yields 0.
		int currentNumberOfPages = -1;
		
		if(articleIsPortrait(article)){
			currentNumberOfPages = article.getPortraitPages();
			 if(currentNumberOfPages == -1){
				 List<Tile> tiles = article.getPortraitTiles();
				 if(tiles!=null){
					 currentNumberOfPages = tiles.size();
				 }
				 
			 }
		}else{
			currentNumberOfPages = article.getLandscapePages();
			if(currentNumberOfPages == -1){
				List<Tile> tiles = article.getLandscapeTiles();
				if(tiles!=null){
					 currentNumberOfPages = tiles.size();
				 }
			}
		}
		return currentNumberOfPages;
	}
	
	/**
	 * Get the layout policy for the current orientation ie: the value of landscapeLayoutPolicy or portraitLayoutPolicy
	 * @param article
	 * @return
	 */
	public LayoutType getCurrentArticleLayoutPolicy(Article article){
		// FolioBackStackManager treats a null result as an article it cannot take a reading
		// position from.
		return articleIsPortrait(article) ? article.getPortraitLayoutPolicy() : article.getLandscapeLayoutPolicy();
	}
	
	
	public boolean isCurrentArticleSmoothscrolling(Article article){
		return articleIsPortrait(article) ? article.isPortraitSmoothscrolling() : article.isLandscapeSmoothscrolling();
	}
	
	
	/** 
	 * Get the article dimensions for the current article orientation 
	 * @param article
	 * @return
	 */
	public Dimension getCurrentArticleDimensions(Article article)
	{
		TargetDimension targetDimension = article.getTargetDimensions();
    return getArticleOrientation(article) == Orientation.PORTRAIT ? new Dimension(targetDimension.narrowDimension, targetDimension.wideDimension) : new Dimension(targetDimension.wideDimension, targetDimension.narrowDimension);
	}
	
	
	
	/**
	 * True as soon as one tile of the current orientation holds an HtmlAsset. A null or empty tile
	 * list gives false.
	 */
	public boolean isCurrentArticleHTML(Article article){
		
		boolean htmlContent = false;
		List<Tile> tiles = getCurrentArticleTiles(article);
		if(tiles!=null){
			for (Tile tile : tiles) {
				if (tile.content instanceof HtmlAsset) {
					htmlContent = true;
					break;
				}
			}
		}
		return htmlContent;
		
	}

}
