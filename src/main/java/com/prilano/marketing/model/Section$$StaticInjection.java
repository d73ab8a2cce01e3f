/*
 * Sets Section's static persistence manager from the injector: attach looks up the
 * PersistenceManager binding, and inject, which needs attach to have run first, stores its
 * instance in the static field that Section.getDao reads.
 */
package com.prilano.marketing.model;

import com.prilano.marketing.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Section$$StaticInjection extends StaticInjection {

	@Override
	public void attach(Linker linker) {
		_persistenceManager = (Binding<com.prilano.marketing.persistence.PersistenceManager>)linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", Section.class);
	}

	@Override
	public void inject() {
		com.prilano.marketing.model.Section._persistenceManager = _persistenceManager.get();
	}

	private Binding<com.prilano.marketing.persistence.PersistenceManager> _persistenceManager;
}
