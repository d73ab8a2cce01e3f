/*
 * Dagger members-injection binding that fills the five injected fields of a ContentImpl. The
 * linker first calls attach, which resolves each dependency binding by its type key.
 * getDependencies then reports those bindings as members-injection dependencies, and injectMembers
 * copies each binding's current instance into the matching package-private field. attach must run
 * before injectMembers, because the binding fields stay null until it does.
 */
package com.prilano.marketing.model;

import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.StorageUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.prilano.marketing.model.ContentImpl}.
 *
 */
public final class ContentImpl$$InjectAdapter extends Binding<ContentImpl> implements MembersInjector<ContentImpl> {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FileUtils> _fileUtils;
  private Binding<StorageUtils> _storageUtils;

  /**
   * No provide key is passed, so this binding injects members of existing instances and never
   * constructs one; the false flag marks it as not a singleton.
   */
  public ContentImpl$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.model.ContentImpl", false, ContentImpl.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request names ContentImpl as the requiring class, so linking errors point to it.
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", ContentImpl.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", ContentImpl.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", ContentImpl.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", ContentImpl.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.prilano.marketing.utils.StorageUtils", ContentImpl.class);
  }

  /**
   * Adds the bindings this type depends on to the supplied sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_storageUtils);
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated dependency fields
   * on {@code object}.
   */
  @Override public void injectMembers(ContentImpl object) {
    // Each get() returns whatever instance the resolved binding supplies; the target fields must
    // keep their names and package access for these assignments to compile.
    object._persistenceManager = _persistenceManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._fileUtils = _fileUtils.get();
    object._storageUtils = _storageUtils.get();
  }

}
