/*
 * Builds the view controllers used to show a folio and its articles. The article, article content
 * and folio controllers are built only from the caller's arguments. The back stack manager and the
 * HUD controller also receive services from the injected fields. As a singleton, one instance and
 * its three injected services are shared by every caller.
 */
package com.prilano.marketing.folioview.controller;

import android.app.Activity;
import android.content.Context;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The ViewControllerFactory is responsible for creating the various view controller classes
 */
@Singleton
public class ViewControllerFactory {

	/**
	 * Package-private so the injection adapter in this package can assign it; it is null until
	 * injection has run.
	 */
	@Inject
	SignalFactory _signalFactory;
	
	@Inject
	FolioViewUtils _folioViewUtils;
	
	@Inject
	SettingsService _settingsService;
	
	@Inject
	public ViewControllerFactory() {
		// injectable constructor
	}

	public ArticleViewController createArticleController(Article article, int articleOrderIndex, Context context, int folioIndex, boolean top, float densityMultiplier, Dimension parentSize) {
		return new ArticleViewController(article, articleOrderIndex, context, folioIndex, top, densityMultiplier, parentSize);
		
	}
	
	public ArticleContentViewController createArticleContentController(Article article, Context context, int folioIndex, boolean top, float densityMultiplier, Dimension parentSize) {
		return new ArticleContentViewController(article, context, folioIndex, top, densityMultiplier, parentSize);
	}

	public FolioViewController createFolioController(Folio folio, Context context) {
		return new FolioViewController(folio, context);
	}
	
	public FolioBackStackManager createBackStackManager(Folio folio) {
		return new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
	}
	
	/**
	 * initWithFolio runs before the return, so callers receive a controller already bound to the
	 * folio.
	 */
	public HudViewController createHudViewController(Activity activity, Folio folio) {
		HudViewController c = new HudViewController(activity, _settingsService);
		c.initWithFolio(folio);
		return c;
	}
}
