/*
 * Creates the caches, remote provider and prefetchers that FolioPreviewProvider uses, from
 * dependencies supplied by Dagger. createDiskCache reads the field-injected _helper, so it may
 * only be called after field injection has finished. It also needs the application context to be
 * available. Each create method returns a new object on every call.
 */
package com.prilano.marketing.library.preview;

import android.content.Context;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.library.preview.DiskPreviewCache.RecordManager;
import com.prilano.marketing.library.preview.PreviewLoadPriority.PreviewLoadPriorityGenerator;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.persistence.ApplicationOpenHelper;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injectable factory class so the {@link FolioPreviewProvider} can depend on a mockable object to create all necessary dependencies.
 */
@Singleton
public class FolioPreviewProviderDependencyFactory {

	private final SignalFactory _signalFactory;
	private final BackgroundExecutor _executor;
	private final FileUtils _fileUtils;
	private final BitmapFactory _bitmapFactory;
	private final StreamFactory _streamFactory;
	private final DistributionService _distributionService;
    
    
    /**
     * Set by field injection after the constructor returns, so it is null inside the constructor.
     * It is first read by createDiskCache.
     */
    @Inject
    ApplicationOpenHelper _helper;
    
    /**
     * This is called by dagger.
     */
    @Inject
	public FolioPreviewProviderDependencyFactory(SignalFactory signalFactory, BackgroundExecutor executor, FileUtils utils, BitmapFactory bitmapFactory, StreamFactory streamFactory, DistributionService distributionService) {
		_signalFactory = signalFactory;
		_executor = executor;
		_fileUtils = utils;
		_bitmapFactory = bitmapFactory;
		_streamFactory = streamFactory;
		_distributionService = distributionService;
	}
	
	/**
	 * Context.getDir returns the named private app directory and creates it if it does not exist
	 * yet, so the disk cache always receives an existing directory.
	 */
	private static File getCacheDirectory(){
		return MainApplication.getAppContext().getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
	}
	
	public PreviewCache createDiskCache(){
		// Each call builds a new DiskPreviewCache with a new RecordManager around the current
		// _helper. If _helper has not been injected yet, null is what gets passed.
		return new DiskPreviewCache(getCacheDirectory(), new RecordManager(_helper), _fileUtils, _streamFactory, _bitmapFactory, _executor);
	}
	
	public PreviewCache createMemoryCache(){
		return new MemoryPreviewCache();
	}
	
	public PreviewProvider createRemotePreviewProvider(){
		return new RemotePreviewProvider(_distributionService, _bitmapFactory);
	}
	
	/**
	 * The caller supplies the cache, the owning provider and the prefetch settings. The factory
	 * adds its own signal factory and executor, so callers never need those.
	 */
	public PreviewPrefetcher createPreviewPrefetcher(PreviewCache cache, FolioPreviewProvider outer, PreviewLoadPriorityGenerator priorityGenerator, int portraitWidth, int landscapeWidth, List<Folio> foliosToCache, Orientation initialOrientation){
		return new PreviewPrefetcher(cache, outer, priorityGenerator, portraitWidth, landscapeWidth, foliosToCache, initialOrientation, _signalFactory, _executor);
	}
}
