/*
 * Fills the injected fields of an ArticleParse that callers construct themselves. It has no
 * provide key, so it can inject an instance but never create one. attach requests five field
 * bindings plus the members binding of Operation, and injectMembers assigns the five fields before
 * delegating to that binding for the superclass's fields.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.foliomodel.parser.FolioXmlReader;
import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse>
    implements MembersInjector<ArticleParse>
{
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<StreamFactory> _streamFactory;
  private Binding<FileUtils> _fileUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;

  public ArticleParse$$InjectAdapter()
  {
    // A null provide key and a false singleton flag reflect that ArticleParse is built with
    // constructor arguments and only has its fields injected here.
    super(null, "members/com.prilano.marketing.library.operation.ArticleParse", false, ArticleParse.class);
  }

  @Override
  public void attach(Linker linker)
  {
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.prilano.marketing.foliomodel.parser.FolioXmlReader", ArticleParse.class);
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.prilano.marketing.utils.factories.StreamFactory", ArticleParse.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", ArticleParse.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", ArticleParse.class);
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.prilano.marketing.logging.LoggingService", ArticleParse.class);
    // The "members/" key requests Operation's field injector, not an Operation instance.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", ArticleParse.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_loggingService);
    // Listed as a dependency so the linker links the superclass injector before injectMembers uses
    // it.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleParse object)
  {
    object._folioXmlReader = _folioXmlReader.get();
    object._streamFactory = _streamFactory.get();
    object._fileUtils = _fileUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._loggingService = _loggingService.get();
    // Operation's own injected fields are set last, after the subclass fields.
    supertype.injectMembers(object);
  }
}
