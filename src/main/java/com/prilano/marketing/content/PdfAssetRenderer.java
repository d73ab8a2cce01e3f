/*
 * Renders one page of a PDF asset into a ref-counted bitmap on a background thread. Layout
 * settings arrive through the setters and are stored. Each render() copies them into a
 * PdfPageBitmapRequest, together with a source rect derived from them. PdfUtils.enableMuPDF picks
 * the path: a synchronous call, or an asynchronous call whose callback fills an inner sink that
 * the render thread waits on with a timeout. The PdfDocument is created lazily, reused, and
 * released by unload(), which the asynchronous path also calls after a timeout or out-of-memory
 * result. Response statuses become exceptions or the returned bitmap.
 */
package com.prilano.marketing.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.HorizontalJustification;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.ScalingBehavior;
import com.prilano.marketing.foliomodel.VerticalJustification;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.image.RefCountedPdfBitmap;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.pdf.PdfDocument;
import com.prilano.marketing.pdf.PdfManager;
import com.prilano.marketing.pdf.PdfPageBitmapRequest;
import com.prilano.marketing.pdf.PdfPageBitmapResponse;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.PdfUtils;
import com.prilano.marketing.utils.concurrent.PrioritizedTaskScheduler;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class PdfAssetRenderer extends AbstractRenderer
{
	private static final DpsLogCategory TAG = DpsLogCategory.PDF;
	private final PdfAsset _asset;
	/**
	 * Switched on only by setScalingBehavior; when true, calculateSrcRect uses the overlay layout
	 * instead of the page rect clipped to the viewport.
	 */
	private boolean _isOverlay = false;
	/**
	 * Fixed at construction; decides whether setViewport is allowed, whether render() may see a
	 * changed viewport, and whether setScalingFactor clamps the factors.
	 */
	private boolean _isViewportScalable = false;
	private float _scalingFactor = 1.f;
	private float _anchorScalingFactor = 1.f;
	/**
	 * Upper bound for the anchor factor of non-scalable renderers, computed once from the asset in
	 * the constructor.
	 */
	private final float _maxAnchorScalingFactor;
	/**
	 * Viewport of the previous render; empty until the first render() call, so the first call
	 * never trips the changed-viewport check.
	 */
	private Rect _prevViewportRect = new Rect();
	private Rect _viewportRect = new Rect();
	private Dimension _contentDeclaredSize = null;
	private Dimension _windowSize = null;
	private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
	private VerticalJustification _verticalJustification = VerticalJustification.TOP;
	private ScalingBehavior _scalingBehavior = null;
	private PdfManager _pdfManager;
	/**
	 * Created on first use by either page-bitmap path and reused across renders until unload()
	 * sets it back to null.
	 */
	private PdfDocument _pdfDoc = null;
	/**
	 * Sink of the asynchronous request in flight; set per request and cleared once its response is
	 * built.
	 */
	private PdfDocumentAdviseSink _sink = null;
	ThreadUtils _threadUtils;
	BitmapFactory _bitmapFactory;
	final FileUtils _fileUtils;


	public PdfAssetRenderer(Article article,
							PdfAsset asset,
							PrioritizedTaskScheduler<LoadPriority> scheduler,
							PdfManager pdfManager,
							boolean isViewportScalable,
							FolioViewUtils folioViewUtils,
							ThreadUtils threadUtils,
							BitmapFactory bitmapFactory,
							FileUtils fileUtils)
	{
		super(scheduler);
		if (article == null || article.getFolio() == null)
		{
			throw new IllegalArgumentException("Article/Folio is NULL.");
		}

		_isViewportScalable = isViewportScalable;
		_asset = asset;
		_pdfManager = pdfManager;
		_threadUtils = threadUtils;
		_bitmapFactory = bitmapFactory;
		_fileUtils = fileUtils;

		_maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
	}

	@Override
	public RefCountedBitmap render() throws InterruptedException, ExecutionException
	{
		// Rendering blocks, for up to 15 seconds of waiting on the asynchronous path, so a call
		// from the main thread is refused outright.
		if (_threadUtils.isMainThread())
		{
			throw new IllegalStateException("Should never render a PDF on the main thread!");
		}

		// A non-scalable renderer must keep the same viewport across renders, while a scalable one
		// may move it; an empty previous viewport, before the first render, skips the check.
		if (!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable)
		{
			throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
		}

		// Recorded before rendering, so the next call compares against this viewport even if this
		// render throws.
		_prevViewportRect.set(_viewportRect);

		String fileName = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
		PdfPageBitmapResponse response;
		PdfPageBitmapRequest request = new PdfPageBitmapRequest();

		// pageIndex counts from 1 while the request is 0-based, e.g. pageIndex 3 becomes 2; a
		// pageIndex of 0 would give -1, which the next line clamps to 0.
		int pageNum = _asset.pageIndex - 1;
		pageNum = Math.max(pageNum, 0);
		request.filePath = fileName;
		request.pageNum = pageNum;
		request.zoomLevel = _scalingFactor;
		request.anchorZoomLevel = _anchorScalingFactor;
		request.scalingBehavior = _scalingBehavior;
		request.srcRect = calculateSrcRect();
		request.declaredSize = _contentDeclaredSize;
		request.viewportRect = _viewportRect;
		request.windowSize = _windowSize;
		request.horizontalJustification = _horizontalJustification;
		request.verticalJustification = _verticalJustification;
		request.isOverlay = _isOverlay;
		if (PdfUtils.enableMuPDF)
		{
			response = getPageBitmapViaMuPDF(request);
		}
		else
		{
			response = getPageBitmapViaTetra(request);
		}

		// Stays null only when the chosen path returned no response; every non-null response
		// either throws below or yields a bitmap.
		RefCountedPdfBitmap refCountedPdfBitmap = null;
		if (response != null)
		{
			// Status 7 is what both paths set after catching an out-of-memory error; it is
			// rethrown here so the caller sees an OutOfMemoryError.
			if (response.status == 7)
			{
				throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
			}
			else if (response.status == 6
					|| response.status == 5)
			{
				// interrupted (6) and timed-out (5) requests are reported as cancellation
				throw new CancellationException("getPageBitmap is canceled.");
			}
			else if (response.status != 0 || response.refPdfBitmap == null)
			{
				// Covers status 1 from a page-number mismatch, any other non-zero status, and a
				// success status that came without a bitmap.
				throw new IllegalStateException("getPageBitmap failed");
			}
			else
			{
				if (response.refPdfBitmap != null)
				{
					// Tags the bitmap with the source rect, scaling factor and crop box used for
					// it; the crop box is null on the synchronous path.
					response.refPdfBitmap.setViewport(request.srcRect);
					response.refPdfBitmap.setScalingFactor(_scalingFactor);
					response.refPdfBitmap.setCropBox(response.cropBox);
					refCountedPdfBitmap = response.refPdfBitmap;
				}
			}
		}

		return refCountedPdfBitmap;
	}

	/**
	 * Sends the request asynchronously, then blocks on a per-call lock until the sink reports a
	 * status, the thread is interrupted, or 15 seconds pass; the sink's fields then become the
	 * response.
	 */
	private PdfPageBitmapResponse getPageBitmapViaTetra(PdfPageBitmapRequest request)
	{
		if (_pdfDoc == null)
		{
			_pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
			if (_pdfDoc == null)
			{
				throw new IllegalArgumentException("Failed to create PdfDocument.");
			}
		}

		// A fresh lock and sink per call tie this wait to this request's callback.
		Object readySignal = new Object();
		_sink = new PdfDocumentAdviseSink(readySignal);
		_pdfDoc.attachSink(_sink);

		// Opens the document only if it is not already open; a failed open is logged and thrown.
		if (!_pdfDoc.isOpened() && !_pdfDoc.open())
		{
			DpsLog.e(TAG, "Failed to open: %s, page %d", request.filePath, request.pageNum);
			throw new IllegalStateException("Failed to open PDF file.");
		}

		// Timeout applied to avoid the thread staying in the waiting state forever
		final long currentTime = System.currentTimeMillis();
		// The request is issued before taking the lock; if the callback fires first, _status is
		// already set and the loop below is skipped, so no notify is lost.
		_pdfDoc.getPageBitmapAsync(request);
		synchronized (readySignal)
		{
			// -1 is the sink's initial value, meaning no callback yet; wait can return early on a
			// wakeup without a status, so the elapsed time is rechecked on each pass.
			while (_sink._status == -1)
			{
				try
				{
					readySignal.wait(15000L);
				}
				catch (InterruptedException e)
				{
					DpsLog.d(TAG, "getPageBitmap is interrupted: %s, page %d, time %d", request.filePath, request.pageNum,
							System.currentTimeMillis() - currentTime);
					// An interrupt cancels the pending request and reports status 6, which
					// render() turns into a CancellationException; the document stays open.
					_pdfDoc.cancelGetPageBitmap();
					_sink._status = 6;
					break;
				}

				long elapsedTime = System.currentTimeMillis() - currentTime;
				// Elapsed time counts from before the request, so a wakeup at 9000 ms without a
				// status loops again, while reaching 15000 ms sets status 5.
				if (elapsedTime >= 15000L)
				{
					DpsLog.w(TAG, "getPageBitmap is timed out: %s, page %d, time %d", request.filePath, request.pageNum, elapsedTime);
					_sink._status = 5;
				}

				// If PDF traverse times out or goes out of memory, we have to
				// recreate the PDF doc in the next tiling cycle
				if (_sink._status == 5
						|| _sink._status == 7)
				{
					// After a timeout or out-of-memory report the document is closed and released
					// through unload(), which nulls _pdfDoc so the next render creates a new one.
					_pdfDoc.close();
					unload();
					break;
				}
			}
		}

		// _pdfDoc is null here when unload() ran above, and that call already detached the sink.
		if (_pdfDoc != null)
		{
			_pdfDoc.detachSink(_sink);
		}

		PdfPageBitmapResponse response = new PdfPageBitmapResponse();
		response.status = _sink._status;
		if (response.status == 0)
		{
			// A callback for a different page than requested is treated as a failure with status
			// 1.
			if (request.pageNum == _sink._pageNum)
			{
				response.pageNum = _sink._pageNum;
				// A success status with no bitmap leaves refPdfBitmap null, which render() reports
				// as a failure.
				if (_sink._bitmap != null)
				{
					try
					{
						// If building the ref-counted bitmap runs out of memory, the error is
						// caught and reported as status 7 instead of propagating from here.
						response.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
						response.cropBox = _sink._cropBox;
					}
					catch (OutOfMemoryError e)
					{
						DpsLog.w(TAG, "getPageBitmap is out of memory");
						response.refPdfBitmap = null;
						response.status = 7;
					}
				}
			}
			else
			{
				DpsLog.e(TAG, "getPageBitmap returns invalid pageNum: %s, page %d, time %d", request.filePath, request.pageNum,
						System.currentTimeMillis() - currentTime);
				response.status = 1;
			}
		}

		_sink = null;

		return response;
	}

	/**
	 * Synchronous variant with no timeout of its own: a null bitmap is reported as status 6, which
	 * render() treats as cancellation, and an out-of-memory error as status 7.
	 */
	private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest request)
	{
		if (_pdfDoc == null)
		{
			_pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
			if (_pdfDoc == null)
			{
				throw new IllegalArgumentException("Failed to create PdfDocument.");
			}
		}

		if (!_pdfDoc.isOpened() && !_pdfDoc.open())
		{
			DpsLog.e(TAG, "Failed to open: %s, page %d", request.filePath, request.pageNum);
			throw new IllegalStateException("Failed to open PDF file.");
		}

		RefCountedBitmap bitmap = null;
		PdfPageBitmapResponse response = null;
		try
		{
			bitmap = _pdfDoc.getPageBitmapSync(request);

			response = new PdfPageBitmapResponse();
			if (bitmap != null)
			{
				response.status = 0;
				// The response keeps the result of toPdf(), while the bitmap from
				// getPageBitmapSync is released in the finally block on every path, including
				// after an out-of-memory error.
				response.refPdfBitmap = bitmap.toPdf();
				response.cropBox = null;
			}
			else
			{
				response.refPdfBitmap = null;
				response.status = 6;
			}
		}
		catch (OutOfMemoryError e)
		{
			DpsLog.w(TAG, "getPageBitmap is out of memory");
			// The error can come from getPageBitmapSync before the response exists, or from
			// toPdf() after it was created.
			if (response == null)
			{
				response = new PdfPageBitmapResponse();
			}
			response.refPdfBitmap = null;
			response.status = 7;
		}
		finally
		{
			if (bitmap != null)
			{
				bitmap.release();
				bitmap = null;
			}
		}

		return response;
	}

	@Override
	public boolean isViewportScalable()
	{
		return _isViewportScalable;
	}

	/**
	 * Non-scalable renderers clamp the anchor factor to the per-asset maximum and use it for both
	 * factors, e.g. max 2.0 and anchor 3.0 give 2.0 and 2.0 whatever scalingFactor is; scalable
	 * renderers store both unchanged.
	 */
	@Override
	public void setScalingFactor(final float anchorScalingFactor, final float scalingFactor)
	{
		if (!_isViewportScalable)
		{
			_anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
			_scalingFactor = _anchorScalingFactor;
		}
		else
		{
			_anchorScalingFactor = anchorScalingFactor;
			_scalingFactor = scalingFactor;
		}
	}

	@Override
	public void setViewport(Rect viewportRect)
	{
		// Non-scalable renderers keep an empty viewport and render the whole page.
		if (!_isViewportScalable)
		{
			throw new IllegalStateException(
					"Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
		}

		// A null or empty rect is ignored, leaving the previous viewport in place; a valid rect is
		// copied into the field rather than kept.
		if (viewportRect != null && !viewportRect.isEmpty())
		{
			_viewportRect.set(viewportRect);
		}
	}

	@Override
	public Rect getViewport()
	{
		// Returns the field itself, so changing the returned rect changes what the next render
		// uses.
		return _viewportRect;
	}

	@Override
	public void setContentDeclaredSize(Dimension contentDeclaredSize)
	{
		_contentDeclaredSize = contentDeclaredSize;
	}

	@Override
	public void setScalingBehavior(ScalingBehavior scalingBehavior)
	{
		// Any call, even with null, marks the renderer as an overlay and switches calculateSrcRect
		// to the overlay layout.
		_isOverlay = true;
		_scalingBehavior = scalingBehavior;
	}

	@Override
	public void setWindowSize(Dimension windowSize)
	{
		_windowSize = windowSize;
	}

	@Override
	public void setHorizontalJustification(HorizontalJustification horizontalJustification)
	{
		_horizontalJustification = horizontalJustification;
	}

	@Override
	public void setVerticalJustification(VerticalJustification verticalJustification)
	{
		_verticalJustification = verticalJustification;
	}

	@Override
	public void unload()
	{
		if (_pdfDoc != null)
		{
			_pdfDoc.detachSink(_sink);
			_pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
			_pdfDoc = null;
		}
	}

	/**
	 * Computes the scaled source rect: the overlay layout for overlays, otherwise the whole page clipped to the
	 * viewport when one is set.
	 */
	private Rect calculateSrcRect()
	{
		// Starts from the whole page at the current scale, e.g. a 1024x768 asset at factor 2 gives
		// (0, 0, 2048, 1536).
		int scaledWidth = Math.round(_asset.size.width * _scalingFactor);
		int scaledHeight = Math.round(_asset.size.height * _scalingFactor);
		Rect srcRect = new Rect(0, 0, scaledWidth, scaledHeight);

		if (_isOverlay)
		{
			srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize, _asset.size, _viewportRect,
					_scalingBehavior, _scalingFactor, _verticalJustification, _horizontalJustification);
		}
		else
		{
			if (_viewportRect != null && !_viewportRect.isEmpty())
			{
				// With viewport (1500, 1000, 2500, 2000) the rect above becomes (1500, 1000, 2048,
				// 1536); a viewport with no overlap leaves the rect unchanged, since
				// Rect.intersect only changes it on overlap.
				srcRect.intersect(_viewportRect);
			}
		}

		DpsLog.v(TAG,
				"PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
				srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
				_windowSize != null ? _windowSize.width : 0,
				_windowSize != null ? _windowSize.height : 0,
				_viewportRect != null ? _viewportRect.left : 0,
				_viewportRect != null ? _viewportRect.top : 0,
				_viewportRect != null ? _viewportRect.right : 0,
				_viewportRect != null ? _viewportRect.bottom : 0);

		return srcRect;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ", uri:" + _asset.uri;
	}

	/**
	 * Receives the asynchronous page-bitmap callback and wakes the render thread waiting in
	 * getPageBitmapViaTetra.
	 */
	class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink
	{
		/**
		 * -1 means no callback yet; the callback thread writes these fields and the render thread
		 * reads them, both under the shared lock, and the render thread also writes status 5 or 6
		 * itself.
		 */
		public int _status = -1;
		public int _pageNum = -1;
		public Bitmap _bitmap = null;
		public Rect _cropBox = null;

		private final Object _responseReadySignal;

		public PdfDocumentAdviseSink(Object readySignal)
		{
			_responseReadySignal = readySignal;
		}

		@Override
		public void onPageBitmapReady(int status, int pageNum, Bitmap bm, Rect viewportRect)
		{
			// Writes the fields and notifies while holding the lock, so the render thread, which
			// checks _status under it, sees them all once _status is set.
			synchronized (_responseReadySignal)
			{
				_status = status;
				_pageNum = pageNum;
				_cropBox = viewportRect;
				_bitmap = bm;
				_responseReadySignal.notify();
			}
		}
	}

}
