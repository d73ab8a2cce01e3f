/*
 * Fills BaseSectionDownload's static PersistenceManager field, which all its instances share.
 * attach resolves the binding through the Linker and inject then assigns its value, so attach has
 * to run first.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class BaseSectionDownload$$StaticInjection extends StaticInjection {
	private Binding<PersistenceManager> _persistenceManager;

	@Override
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", BaseSectionDownload.class);
	}

	@Override
	public void inject() {
		BaseSectionDownload._persistenceManager = _persistenceManager.get();
	}
}
