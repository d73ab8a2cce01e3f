/*
 * Fills BaseFolioDownload's static PersistenceManager field through Dagger: attach requests the
 * binding from the linker, then inject stores its instance in the static field, so attach must run
 * first.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection for com.prilano.marketing.library.operation.BaseFolioDownload.
 */
public final class BaseFolioDownload$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", BaseFolioDownload.class);
    }

    @Override
    public void inject() {
        BaseFolioDownload._persistenceManager = _persistenceManager.get();
    }
}
