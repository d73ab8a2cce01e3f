/*
 * Renders a raster asset by decoding its file path into a ref-counted bitmap with the injected
 * BitmapFactory; no state is kept between calls, so each render() decodes the file again.
 */
package com.prilano.marketing.content;

import com.prilano.marketing.foliomodel.RasterAsset;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.utils.concurrent.PrioritizedTaskScheduler;

/**
 * AssetRenderer implementation for bitmaps.
 */
public class RasterAssetRenderer extends AbstractRenderer
{
	private final RasterAsset _asset;
	private final BitmapFactory _bitmapFactory;

	public RasterAssetRenderer(RasterAsset asset,
	                           PrioritizedTaskScheduler<LoadPriority> scheduler,
	                           BitmapFactory bitmapFactory)
	{
		super(scheduler);
		_asset = asset;
		_bitmapFactory = bitmapFactory;
	}

	@Override
	public RefCountedBitmap render()
	{
		// No viewport or scaling is applied; the image comes back at whatever size decodeFile
		// produces.
		return _bitmapFactory.decodeFile(_asset.uri.getPath());
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ", uri:" + _asset.uri;
	}
}
