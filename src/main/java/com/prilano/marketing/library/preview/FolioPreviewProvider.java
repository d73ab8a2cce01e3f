package com.prilano.marketing.library.preview;

import android.os.Process;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.library.preview.PreviewLoadPriority.LoadReason;
import com.prilano.marketing.library.preview.PreviewLoadPriority.PreviewLoadPriorityGenerator;
import com.prilano.marketing.library.preview.RequestFulfiller.Result;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.Signal.Handler;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.signal.SignalFactory.SignalImpl;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.PrioritizedTaskScheduler;
import com.prilano.marketing.utils.concurrent.PrioritizedTaskScheduler.PreemptionOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides {@link RefCountedBitmap}s for {@link PreviewDescriptor}s when the UI requires them.
 */
@Singleton
public class FolioPreviewProvider {
	
    /**
     * Null until the first setter call; the memory prefetcher stays idle and the done handler
     * skips memory caching while it is null.
     */
    private List<Folio> _foliosToCacheInMemory = null;
    private List<Folio> _foliosToCacheOnDisk = null;
    
    private int _portraitWidth = 0;
    private int _landscapeWidth = 0;
    private Orientation _highPriorityOrientation = null;
    
    private PreviewPrefetcher _memoryCachePrefetcher, _diskCachePrefetcher;
	
	/**
	 * Runs once per fulfiller when it finishes. It unregisters itself first, so one fulfiller
	 * never calls it twice.
	 */
	private Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Handler<RequestFulfiller.Result>() {
		@Override
		public void onDispatch(Result result) {
			RequestFulfiller fulfiller = result.fulfiller;
			PreviewDescriptor descriptor = fulfiller.getDescriptor();
			fulfiller.getDoneSignal().remove(this);
			// The two-argument remove deletes the entry only if it still maps to this fulfiller. A
			// newer fulfiller registered for the same descriptor is not evicted.
			_descriptorToFulfillerMap.remove(descriptor, fulfiller);
			RefCountedBitmap previewBitmap = result.previewBitmap;
			if(previewBitmap != null){
				// Keeps the bitmap alive while deciding where to cache it. Each cache write takes
				// its own retain, so the release below balances only this one.
				previewBitmap.retain();
				synchronized(FolioPreviewProvider.this){
					// Caches only bitmaps whose width matches the configured width for their
					// orientation. Requests at other sizes are served but not stored. Checked
					// under the lock so the widths and folio lists can't change mid-decision.
					if(descriptorMatchesCurrentConfiguration(descriptor)){
						if(_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(descriptor.folio)){
							cacheInBackgroundThread(previewBitmap, descriptor, _memoryCache);
						}
						if(_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(descriptor.folio)){
							cacheInBackgroundThread(previewBitmap, descriptor, _diskCache);
						}
					}
				}
				previewBitmap.release();
			}
		}
	};

	/**
	 * Only cancelled requests are detached, so a fulfiller stops holding requests nobody waits
	 * for. Completed requests need no cleanup.
	 */
	private Handler<RequestFuture> _requestFutureCleanupHandler = new Handler<FolioPreviewProvider.RequestFuture>() {
		@Override
		public void onDispatch(RequestFuture requestFuture) {
			if(requestFuture.isCancelled()){
				RequestFulfiller requestFulfiller = _descriptorToFulfillerMap.get(requestFuture.getDescriptor());
				if(requestFulfiller != null){
					requestFulfiller.removeRequestFuture(requestFuture);
				}
			}
		}
	};

	/**
	 * At most one fulfiller per descriptor, so concurrent requests for the same preview share one
	 * load.
	 */
	private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap = new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();
	private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
	private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
	
	private final PreviewCache _memoryCache, _diskCache;
	private final PreviewProvider _remoteProvider;
	
	FolioPreviewProviderDependencyFactory _dependencyFactory;
	SignalFactory _signalFactory;
	BackgroundExecutor _executor;
	
	/**
	 * Constructor called by Dagger.
	 */
    @Inject
    FolioPreviewProvider(FolioPreviewProviderDependencyFactory dependencyFactory, SignalFactory signalFactory, BackgroundExecutor executor) {
    	_dependencyFactory = dependencyFactory;
    	_signalFactory = signalFactory;
    	_executor = executor;

    	_memoryCache = dependencyFactory.createMemoryCache();
    	_diskCache = dependencyFactory.createDiskCache();
    	_remoteProvider = dependencyFactory.createRemotePreviewProvider();
    	
    	// Disk and remote loads have separate schedulers, so slow remote loads don't queue ahead
    	// of disk reads.
    	_remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PreemptionOptions.ALLOWED);
    	_diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PreemptionOptions.ALLOWED);
    }
    
	/**
	 * Sets which orientation is given priority when prefetching, and restarts both prefetchers.
	 * 
	 * @param orientation
	 */
	public synchronized void setHighPriorityPrefetchingOrientation(Orientation orientation){
		_highPriorityOrientation = orientation;
		resetBothPrefetchers();
	}
    
	/**
	 * Sets the portrait preview width to cache; passed to the prefetchers when they are created.
	 * Restarts both prefetchers if the width changed or was not set yet.
	 * 
	 * @param width
	 */
	public synchronized void setPortraitWidthToCache(int width){
		// Zero means unset, so setting 0 while unset still resets. Example: setting 768 twice
		// restarts the prefetchers only once.
		if(_portraitWidth == 0 || _portraitWidth!= width){
			_portraitWidth = width;
			resetBothPrefetchers();
		}
	}
    
    /**
	 * Sets the folio list to keep in memory cache, passed to the memory prefetcher when it is created.
	 * Triggers cancel prefetching tasks and rebuild again
	 * 
	 * @param 		folios	to be cached in memory.
	 */
    public synchronized void setFoliosToCacheInMemory(List<Folio> folios){
    	// synchronizedList wraps the caller's list without copying it. Later changes the caller
    	// makes are seen by the prefetcher and the done handler.
    	_foliosToCacheInMemory = Collections.synchronizedList(folios);
    	resetMemoryPrefetcher();
    }

    /**
	 * Sets the folio list to keep in disk cache, passed to the disk prefetcher when it is created.
	 * Triggers cancel prefetching tasks and rebuild again
	 * 
	 * @param 		folios to be cached on disk.
	 */
    public synchronized void setFoliosToCacheOnDisk(List<Folio> folios){
    	_foliosToCacheOnDisk = Collections.synchronizedList(folios);
    	resetDiskPrefetcher();
    }
    
	/**
	 * Stops caching and freeing the memory cache.
	 */
	public synchronized void stopCachingAndClearMemoryCache(){
		// An empty list makes the done handler skip memory caching, and the cache is trimmed
		// against it.
		_foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
		if(_memoryCachePrefetcher != null){
			_memoryCachePrefetcher.cancel();
		}
		if(_diskCachePrefetcher != null){
			// The disk prefetcher is also cancelled, but the disk list is kept, so a later reset
			// can restart it.
			_diskCachePrefetcher.cancel();
		}
		try {
			_memoryCache.trimCache(_foliosToCacheInMemory);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Cancel previous set prefetching operation, and create 
	 * a new {@link PreviewPrefetcher} bound to the memory cache.
	 */
	private synchronized void resetMemoryPrefetcher() {
		// The old prefetcher is cancelled before the checks, so it never keeps running with stale
		// settings even when no new one can start.
		if(_memoryCachePrefetcher != null)
			_memoryCachePrefetcher.cancel();
		// A prefetcher needs an orientation, a non-empty folio list and at least one positive
		// width.
		if(_highPriorityOrientation == null || _foliosToCacheInMemory == null ||
                _foliosToCacheInMemory.isEmpty() || (_portraitWidth <= 0 && _landscapeWidth <= 0))
			return;//not enough info to start yet.
		
		_memoryCachePrefetcher = _dependencyFactory
				.createPreviewPrefetcher(_memoryCache, this, 
						new PreviewLoadPriorityGenerator(LoadReason.MEMORY_PRE_CACHE), 
						_portraitWidth, _landscapeWidth,
						_foliosToCacheInMemory, _highPriorityOrientation);
		_memoryCachePrefetcher.start();
	}

	/**
	 * Same as {@link #resetMemoryPrefetcher} but uses 
	 * the disk cache 
	 * and {@link LoadReason#DISK_PRE_CACHE}
	 */
	private synchronized void resetDiskPrefetcher() {
		if(_diskCachePrefetcher != null)
			_diskCachePrefetcher.cancel();
		if(_highPriorityOrientation == null || _foliosToCacheOnDisk == null ||
                _foliosToCacheOnDisk.isEmpty() || (_portraitWidth <= 0 && _landscapeWidth <= 0))
			return;//not enough info to start yet.
		
		_diskCachePrefetcher = _dependencyFactory
								.createPreviewPrefetcher(_diskCache, this, 
										new PreviewLoadPriorityGenerator(LoadReason.DISK_PRE_CACHE), 
										_portraitWidth, _landscapeWidth,
										_foliosToCacheOnDisk, _highPriorityOrientation);
		_diskCachePrefetcher.start();
	}
	
	private synchronized void resetBothPrefetchers(){
		resetMemoryPrefetcher();
		resetDiskPrefetcher();
	}

	private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor){
		// && binds tighter than ||, so this reads as a portrait match or a landscape match.
		return descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth
				|| descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth;
	}
	
	/**
	 * Called when a fulfiller finishes with a bitmap; writes it to the given cache on the executor.
	 * 
	 * @param 	bitmap	image to be cached
	 * @param	descriptor 	
	 * @param	cache		{@link PreviewCache} to store the image in.
	 */
	private synchronized void cacheInBackgroundThread(final RefCountedBitmap bitmap, final PreviewDescriptor descriptor, final PreviewCache cache){
		// Retained before handing off to the executor. done() runs whether cachePreview returns,
		// throws or the task is cancelled, so the release always follows.
		bitmap.retain();
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>(){
			@Override
			public Void call() throws Exception {
				cache.cachePreview(bitmap, descriptor);
				return null;
			}
		}){
			@Override
			protected void done() {
				bitmap.release();
			}
		};
		_executor.execute(task);
	}

	/**
	 * Create a {@link RequestFuture} for the desired {@link PreviewDescriptor}.
	 * 
	 * @param descriptor - {@link PreviewDescriptor} for which a preview is desired.
	 * @param priority - The {@link PreviewLoadPriority} for how to prioritize loading this preview.
	 * 
	 * @return a {@link RequestFuture} that is {@link #submit}able to this provider.
	 */
	public RequestFuture getPreviewFuture(PreviewDescriptor descriptor, PreviewLoadPriority priority){
		// Each future gets its own callable. The result is only supplied later through
		// setFinalResult.
		return new RequestFuture(new RequestCallable(), descriptor, priority, _signalFactory);
	}
	
	/**
	 * Submit any {@link RequestFuture} constructed through {@link #getPreviewFuture(PreviewDescriptor, PreviewLoadPriority)} 
	 * 
	 * @param future - The {@link RequestFuture} representing the request to submit.
	 */
	public void submit(RequestFuture future){
		// The cleanup handler is attached first, so a cancel at any later point detaches the
		// request.
		future.getDoneSignal().add(_requestFutureCleanupHandler);
		PreviewDescriptor descriptor = future.getDescriptor();
		boolean addedToFulfiller = false;
		RequestFulfiller requestFulfiller = null;
		// Lock-free retry loop. It ends only once the future is held by a fulfiller that was
		// mapped when it accepted it.
		while(!addedToFulfiller){
			while(requestFulfiller == null){
				requestFulfiller = _descriptorToFulfillerMap.get(descriptor);
				if(requestFulfiller == null){
					requestFulfiller = new RequestFulfiller(descriptor, _memoryCache, _diskCache, _remoteProvider, _diskLoadScheduler, _remoteLoadScheduler, _signalFactory);
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].", Process.myTid(), descriptor, System.identityHashCode(requestFulfiller));
					requestFulfiller.getDoneSignal().add(_fulfillerDoneHandler);
					// If another thread registered a fulfiller first, ours is dropped and
					// unhooked, and the loop uses theirs.
					RequestFulfiller current = _descriptorToFulfillerMap.putIfAbsent(descriptor, requestFulfiller);
					if(current != null){
						DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.", Process.myTid(), descriptor, System.identityHashCode(current));
						requestFulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
						requestFulfiller = null;
					}
				}else{
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.", Process.myTid(), descriptor, System.identityHashCode(requestFulfiller));
				}
			}
			// Returns false once the fulfiller has finished. Its map entry is being removed, so
			// the loop looks up again and may create a new one.
			addedToFulfiller = requestFulfiller.addRequestFuture(future);
			if(!addedToFulfiller){
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.", Process.myTid(), descriptor, System.identityHashCode(requestFulfiller));
				requestFulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
				requestFulfiller = null;
			}else{
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].", Process.myTid(), descriptor, System.identityHashCode(requestFulfiller));
			}
		}
	}
	
	/**
	 * Future implementation to allow external code to block until a {@link RefCountedBitmap} is available.
	 */
	public static class RequestFuture extends FutureTask<RefCountedBitmap>{

		/**
		 * Volatile and cleared after completion, so the callable and its bitmap are not held once
		 * the result is delivered.
		 */
		private volatile RequestCallable _callable;
		private final PreviewDescriptor _descriptor;
		private final SignalImpl<RequestFuture> _doneSignal;
		private final PreviewLoadPriority _priority;
		
		RequestFuture(RequestCallable callable, PreviewDescriptor descriptor, PreviewLoadPriority priority, SignalFactory signalFactory) {
			super(callable);
			_callable = callable;
			_descriptor = descriptor;
			_priority = priority;
			_doneSignal = signalFactory.createSignal();
		}
		
		/**
		 * Complete this {@link RequestFuture}
		 * 
		 * @param bitmap - The {@link RefCountedBitmap} that all the work of this future was trying to obtain.
		 */
		public void setFinalResult(RefCountedBitmap bitmap){
			// The bitmap must be stored before run(), since run() calls the callable and completes
			// the future with whatever it returns.
			_callable.setFinalResult(bitmap);
			run();
			_callable = null;
		}

		/**
		 * @return the {@link PreviewLoadPriority} representing the priority for loading this {@link PreviewDescriptor}.
		 */
		public PreviewLoadPriority getPriority() {
			return _priority;
		}

		/**
		 * @return the {@link PreviewDescriptor} that this future is representing a request for
		 */
		public PreviewDescriptor getDescriptor() {
			return _descriptor;
		}

		/**
		 * @return the {@link Signal} that will be dispatched when this {@link RequestFuture} is completed.
		 */
		public Signal<RequestFuture> getDoneSignal(){
			return _doneSignal;
		}
		
		@Override
		protected void done() {
			// Dispatches after the base class finishes, for normal completion, exception or cancel
			// alike.
			super.done();
			_doneSignal.dispatch(this);
		}
	}

	/**
	 * Returns whatever was last set, or null if the future runs before setFinalResult.
	 */
	static class RequestCallable implements Callable<RefCountedBitmap>{

		private volatile RefCountedBitmap _refCountedBitmap = null;
		
		RequestCallable() {
		}
		
		@Override
		public RefCountedBitmap call() throws Exception {
			return _refCountedBitmap;
		}
		
		public void setFinalResult(RefCountedBitmap bitmap){
			_refCountedBitmap = bitmap;
		}
	}
}
