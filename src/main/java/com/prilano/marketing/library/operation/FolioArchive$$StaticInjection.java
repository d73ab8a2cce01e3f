/*
 * Fills FolioArchive's static PersistenceManager field. attach looks up the binding through the
 * Linker, and inject, which must follow attach, copies its value into the static field that getDao
 * reads.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class FolioArchive$$StaticInjection extends StaticInjection  {
  private Binding<PersistenceManager> _persistenceManager;

  public FolioArchive$$StaticInjection() {
  }

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", FolioArchive.class);
  }

  @Override public void inject() {
    FolioArchive._persistenceManager = _persistenceManager.get();
  }
}
