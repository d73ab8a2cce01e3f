/*
 * Creates renderers for folio assets and owns the two task schedulers they run on, one for PDF
 * assets and one for raster assets, both built on the same background executor. The executor
 * arrives through the injected constructor, while the other collaborators are injected into fields
 * afterwards, so they are still null inside the constructor and are only used by later calls.
 * releaseResources() cancels queued work on both schedulers, then queues a PDF library cleanup on
 * the PDF scheduler.
 */
package com.prilano.marketing.content;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.RasterAsset;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.pdf.PdfLibrary;
import com.prilano.marketing.pdf.PdfManager;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.PrioritizedTaskScheduler;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory that manages creation of {@link com.prilano.marketing.content.AbstractRenderer} objects for {@link
 * com.prilano.marketing.foliomodel.Asset} objects.
 */
@Singleton
public class RendererFactory
{
	private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;
	private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;
	private final BackgroundExecutor _executor;
	@Inject
	PdfManager _pdfManager;
	@Inject
	FolioViewUtils _folioViewUtils;
	@Inject
	BitmapFactory _bitmapFactory;
	@Inject
	ThreadUtils _threadUtils;
	@Inject
	FileUtils _fileUtils;

	@Inject
	public RendererFactory(BackgroundExecutor executor)
	{
		_executor = executor;
		_pdfScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
		_rasterScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
	}

	/**
	 * Picks the renderer by asset type; PDF assets get a non-scalable renderer with the asset size
	 * as declared size, raster assets a raster renderer, and any other type throws.
	 */
	public AbstractRenderer rendererForAsset(Article article, Asset asset)
	{
		AbstractRenderer renderer;

		if (asset instanceof PdfAsset)
		{
			renderer = new PdfAssetRenderer(article, (PdfAsset)asset, _pdfScheduler, _pdfManager, false, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
			((PdfAssetRenderer)renderer).setContentDeclaredSize(asset.size);
		}
		else if (asset instanceof RasterAsset)
		{
			renderer = new RasterAssetRenderer((RasterAsset)asset, _rasterScheduler, _bitmapFactory);
		}
		else
		{
			throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
		}

		return renderer;
	}

	public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset pdfAsset, boolean isLoadFullRes, boolean isMediaOverlay)
	{
		// isMediaOverlay becomes the renderer's viewport-scalable flag, so overlay renderers
		// accept viewports and unclamped zoom factors.
		AbstractRenderer renderer = new PdfAssetRenderer(article, pdfAsset, _pdfScheduler, _pdfManager, isMediaOverlay, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
		((PdfAssetRenderer)renderer).setContentDeclaredSize(pdfAsset.size);
		return renderer;
	}

	public void releaseResources()
	{
		_pdfScheduler.cancelAll();
		_rasterScheduler.cancelAll();

		//clean up pdf library's resource from the library's thread.
		ListenableFutureTask<Boolean> task = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
		// Scheduled after the cancels, so the cleanup runs on the PDF scheduler rather than on the
		// caller's thread.
		_pdfScheduler.schedule(task, null);
	}

	private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib)
	{
		return new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				pdfLib.releaseResources();
				return true;
			}
		};
	}
}
