/*
 * Shows one folio as a cover, keeps it current and turns taps into operations on that folio.
 * setFolio subscribes _folioChangedHandler to the folio, and update subscribes _operationHandler
 * to the folio's current operation; both handlers only call postUpdate, so every redraw runs on
 * the view's thread. Previews go through FolioPreviewProvider: loadPreview submits a future,
 * _previewDoneHandler retains its bitmap and posts showPreview, and _shownPreview holds the one
 * retained bitmap that is on screen. No preview is requested until the folio, a positive cover
 * width and a load priority generator are all set, and only setFolio and a width change start a
 * request.
 */
package com.prilano.marketing.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.library.operation.BaseFolioDownload;
import com.prilano.marketing.library.operation.DownloadProgress;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationFactory;
import com.prilano.marketing.library.operation.OperationState;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.library.preview.PreviewDescriptor;
import com.prilano.marketing.library.preview.PreviewLoadPriority;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.purchasing.PurchasingActivity;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

/**
 * One cover of the library grid: the folio's preview, its title, its state or price, a progress bar
 * while it downloads, and the button that starts what the folio allows next (view, download,
 * pause/resume, update, buy). A long tap cancels a running download or archives an installed folio.
 */
public class CoverView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Filled by the application graph in the constructor, so none of these may be used before it
	 * runs.
	 */
	@Inject OperationFactory _operationFactory;
	@Inject FolioOpenController _folioOpenController;
	@Inject FolioPreviewProvider _previewProvider;
	@Inject BackgroundExecutor _executor;

	private ImageView _preview;
	private TextView _title;
	private TextView _state;
	private com.adobe.widget.ProgressBar _progress;
	private Button _button;

	/**
	 * Background drawable for the preview, read from the CoverView selector attribute; 0 means the
	 * attribute was absent and the background is left as inflated.
	 */
	private final int _selectorId;
	private Folio _folio;
	private int _coverWidth;
	private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	/**
	 * The request that was submitted last; it is cancelled only when the folio changes.
	 */
	private FolioPreviewProvider.RequestFuture _previewFuture;
	/**
	 * The bitmap now on the ImageView, holding one retain taken in _previewDoneHandler; it is
	 * released when a newer preview replaces it or the folio changes.
	 */
	private RefCountedBitmap _shownPreview;

	private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Folio>> changes)
		{
			// The change list is ignored: update redraws everything from the folio's current
			// state.
			postUpdate();
		}
	};

	private final Signal.Handler<Operation<?>> _operationHandler = new Signal.Handler<Operation<?>>()
	{
		@Override
		public void onDispatch(Operation<?> operation)
		{
			// Progress and state changes of a watched operation both lead here.
			postUpdate();
		}
	};

	/**
	 * The fulfiller releases the preview once its futures have it, so the bitmap is retained here,
	 * on the fulfiller's thread, until the cover shows it or drops it.
	 */
	private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>()
	{
		@Override
		public void onDispatch(final FolioPreviewProvider.RequestFuture future)
		{
			RefCountedBitmap result = null;
			try
			{
				// A cancelled future is not asked for its result, so it yields null and nothing is
				// shown.
				result = future.isCancelled() ? null : future.get();
			}
			catch (Exception e)
			{
				DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "No preview for %s", _folio);
			}
			final RefCountedBitmap preview = result;
			if (preview != null)
			{
				// The retain is taken before the post, while the result is still held, and is
				// balanced later by showPreview or releaseShownPreview.
				preview.retain();
			}
			post(new Runnable()
			{
				@Override
				public void run()
				{
					// With a null preview showPreview returns at once, so a failed or cancelled
					// request leaves the placeholder.
					showPreview(future, preview);
				}
			});
		}
	};

	public CoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Injection has to come first so that the @Inject fields are set before inflation
		// callbacks or setFolio use them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
		_selectorId = a.getResourceId(R.styleable.CoverView_selector, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		_preview = (ImageView) findViewById(R.id.cover_preview);
		_title = (TextView) findViewById(R.id.cover_title);
		_state = (TextView) findViewById(R.id.cover_state);
		_progress = (com.adobe.widget.ProgressBar) findViewById(R.id.cover_progress);
		_button = (Button) findViewById(R.id.cover_button);
		// Without a selector, the preview keeps whatever background the layout gave it.
		if (_selectorId != 0)
		{
			_preview.setBackgroundResource(_selectorId);
		}
		// The preview and the button share one click and one long-click handler; onClick tells
		// them apart only for updates.
		_preview.setOnClickListener(this);
		_preview.setOnLongClickListener(this);
		_button.setOnClickListener(this);
		_button.setOnLongClickListener(this);
	}

	public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator generator)
	{
		_loadPriorityGenerator = generator;
	}

	public void setCoverWidth(int width)
	{
		// Equal widths are skipped so repeated layout passes do not start new requests.
		if (width != _coverWidth)
		{
			_coverWidth = width;
			// The pending request is not cancelled here, and its done handler stays attached, so
			// its result may still be shown first; the current image stays until a preview
			// arrives.
			loadPreview(false);
		}
	}

	public Folio getFolio()
	{
		return _folio;
	}

	public void setFolio(Folio folio)
	{
		// Runs before the equality test, so passing the same folio still sets visibility;
		// INVISIBLE keeps the cover's space in the grid.
		setVisibility(folio == null ? INVISIBLE : VISIBLE);
		if (folio == _folio)
		{
			return;
		}
		if (_folio != null)
		{
			_folio.getChangedSignal().remove(_folioChangedHandler);
			// Stops redraws driven by the old folio's running operation; the new folio's operation
			// is watched by the next update.
			watchOperation(_folio.getCurrentStateChangingOperation(), false);
		}
		_folio = folio;
		if (folio != null)
		{
			folio.getChangedSignal().add(_folioChangedHandler);
		}
		// Passing true cancels the old folio's request and puts back the placeholder before
		// anything is loaded for the new folio.
		loadPreview(true);
		update();
	}

	private void loadPreview(boolean folioChanged)
	{
		if (_previewFuture != null && folioChanged)
		{
			// The handler is removed before cancelling, so a result that arrives late never
			// reaches this cover; false lets a running load finish instead of interrupting it.
			_previewFuture.getDoneSignal().remove(_previewDoneHandler);
			_previewFuture.cancel(false);
			_previewFuture = null;
		}
		if (folioChanged)
		{
			_preview.setImageResource(R.drawable.no_cover);
			releaseShownPreview();
		}
		// Any of these missing leaves the placeholder; a later setFolio or width change asks
		// again.
		if (_folio == null || _coverWidth <= 0 || _loadPriorityGenerator == null)
		{
			return;
		}
		// Each request takes the next priority from the generator, and the descriptor always asks
		// for a portrait preview at the cover width.
		_previewFuture = _previewProvider.getPreviewFuture(new PreviewDescriptor(_folio, Orientation.PORTRAIT, _coverWidth), _loadPriorityGenerator.getNext());
		_previewFuture.getDoneSignal().add(_previewDoneHandler);
		_previewProvider.submit(_previewFuture);
	}

	private void showPreview(FolioPreviewProvider.RequestFuture future, RefCountedBitmap preview)
	{
		if (preview == null)
		{
			return;
		}
		// A preview of the cover's folio is shown even when the cover's width changed meanwhile
		if (future.getDescriptor().folio != _folio)
		{
			preview.release();
			return;
		}
		_preview.setImageBitmap(preview.getBitmap());
		// The old bitmap is released only after the ImageView has been given the new one.
		releaseShownPreview();
		_shownPreview = preview;
	}

	private void releaseShownPreview()
	{
		if (_shownPreview != null)
		{
			_shownPreview.release();
			_shownPreview = null;
		}
	}

	private void postUpdate()
	{
		// Handlers can be dispatched from any thread, and post runs update on the view's thread.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				update();
			}
		});
	}

	private void watchOperation(Operation<?> operation, boolean watch)
	{
		if (operation == null)
		{
			return;
		}
		// The double cast lets one handler of Operation<?> serve both the progress and the state
		// signal.
		Signal<Operation<?>> progress = (Signal<Operation<?>>) (Signal<?>) operation.getProgressSignal();
		Signal<Operation<?>> state = (Signal<Operation<?>>) (Signal<?>) operation.getStateChangeSignal();
		if (watch)
		{
			progress.add(_operationHandler);
			state.add(_operationHandler);
		}
		else
		{
			progress.remove(_operationHandler);
			state.remove(_operationHandler);
		}
	}

	/**
	 * Shows the folio's title, its state or price and the button for what it allows next.
	 */
	void update()
	{
		if (_folio == null)
		{
			return;
		}
		// Falls back to the folio number when there is no magazine title.
		_title.setText(_folio.getMagazineTitle() == null ? _folio.getFolioNumber() : _folio.getMagazineTitle());
		Operation<?> operation = _folio.getCurrentStateChangingOperation();
		watchOperation(operation, true);
		// Defaults are reset first, so each branch below only sets what differs from a hidden bar
		// and an enabled button.
		_progress.setVisibility(GONE);
		_button.setEnabled(true);
		if (operation instanceof BaseFolioDownload)
		{
			_progress.setVisibility(VISIBLE);
			Object progress = operation.getProgress();
			// A total of zero or an unknown progress type shows an indeterminate bar and avoids
			// dividing by zero.
			if (progress instanceof DownloadProgress && ((DownloadProgress) progress).getTotalBytes() > 0)
			{
				DownloadProgress download = (DownloadProgress) progress;
				_progress.setIndeterminate(false);
				// Percent of bytes downloaded, for example 3,000,000 of 12,000,000 bytes gives 100
				// * 3,000,000 / 12,000,000 = 25.
				_progress.setProgress((int) (100 * download.getBytesDownloaded() / download.getTotalBytes()));
			}
			else
			{
				_progress.setIndeterminate(true);
			}
			boolean failed = operation.getState() == OperationState.FAILED;
			// Failure wins over pause, and a failed or paused download both offer resume on the
			// button.
			_state.setText(failed ? R.string.cover_state_failed : operation.isPaused() ? R.string.cover_state_paused : R.string.cover_state_downloading);
			_button.setText(failed || operation.isPaused() ? R.string.cover_resume : R.string.cover_pause);
		}
		else if (operation != null)
		{
			// Any other running operation disables the button until it ends.
			_state.setText(R.string.cover_state_busy);
			_button.setText(R.string.cover_wait);
			_button.setEnabled(false);
		}
		else if (_folio.canUpdate())
		{
			_state.setText(R.string.cover_state_update);
			_button.setText(R.string.cover_update);
		}
		else if (_folio.isViewable())
		{
			_state.setText(R.string.cover_state_installed);
			_button.setText(R.string.cover_view);
		}
		else if (_folio.canDownload())
		{
			// A free folio shows its free price label, any other downloadable one shows that it is
			// already entitled.
			_state.setText(_folio.isFree() ? getResources().getString(R.string.folio_price_free) : getResources().getString(R.string.cover_state_entitled));
			_button.setText(R.string.cover_download);
		}
		else if (_folio.canPurchase())
		{
			_state.setText(_folio.getPrice());
			_button.setText(R.string.cover_buy);
		}
		else
		{
			_state.setText(R.string.cover_state_unavailable);
			_button.setText(R.string.cover_download);
			_button.setEnabled(false);
		}
	}

	@Override
	public void onClick(View view)
	{
		if (_folio == null)
		{
			return;
		}
		Operation<?> operation = _folio.getCurrentStateChangingOperation();
		if (operation != null)
		{
			// Matches the button text chosen by update: resume when paused or failed, pause when
			// pausable, otherwise the tap does nothing.
			if (operation.isPaused() || operation.getState() == OperationState.FAILED)
			{
				operation.resume();
			}
			else if (operation.isPausable())
			{
				operation.pause();
			}
		}
		else if (_folio.canUpdate() && view == _button)
		{
			start(_operationFactory.createFolioUpdate(_folio));
		}
		else if (_folio.isViewable())
		{
			_folioOpenController.openFolio(_folio);
		}
		else if (_folio.canDownload())
		{
			start(_operationFactory.createFolioDownload(_folio));
		}
		else if (_folio.canPurchase() && getContext() instanceof PurchasingActivity)
		{
			start(_operationFactory.createFolioPurchase(_folio, (PurchasingActivity) getContext()));
		}
		// Redraws at once instead of waiting for the new operation's signals.
		update();
	}

	@Override
	public boolean onLongClick(View view)
	{
		if (_folio == null)
		{
			return false;
		}
		Operation<?> operation = _folio.getCurrentStateChangingOperation();
		if (operation != null)
		{
			// True consumes the long tap only when a cancel was allowed and took effect.
			return operation.isCancelable() && operation.cancel();
		}
		if (_folio.canArchive())
		{
			start(_operationFactory.createFolioArchive(_folio));
			return true;
		}
		return false;
	}

	private void start(Operation<?> operation)
	{
		try
		{
			operation.start(_executor);
		}
		catch (Operation.DoubleStartException e)
		{
			// A double start is logged and ignored, so a repeated tap does not crash the view.
			DpsLog.w(DpsLogCategory.LIBRARY_VIEW, e, "Unexpected double start");
		}
	}
}
