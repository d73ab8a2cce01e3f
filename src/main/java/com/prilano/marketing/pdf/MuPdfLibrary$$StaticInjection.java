/*
 * Dagger static injection for MuPdfLibrary. attach asks the linker for the BitmapPool binding, and
 * inject then writes the resolved pool into the static field, so attach must run first.
 */
package com.prilano.marketing.pdf;

import com.prilano.marketing.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection of {@link MuPdfLibrary}.
 */
public final class MuPdfLibrary$$StaticInjection extends StaticInjection
{
	private Binding<BitmapPool> _bitmapPool;

	@Override
	public void attach(Linker linker)
	{
		_bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.prilano.marketing.image.BitmapPool", MuPdfLibrary.class);
	}

	@Override
	public void inject()
	{
		MuPdfLibrary._bitmapPool = _bitmapPool.get();
	}
}
