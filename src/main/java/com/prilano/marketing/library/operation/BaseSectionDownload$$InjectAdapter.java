/*
 * Injects the fields of an existing BaseSectionDownload through Dagger 1. attach asks the Linker
 * for one binding per injected field, plus the members binding of Operation. getDependencies
 * reports all of them, and injectMembers copies each binding's value into the matching field
 * before handing the object to the Operation binding. attach must run before the other two
 * methods, since the binding fields stay null until then.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * <h1>BaseSectionDownload$$InjectAdapter</h1><h2>com.prilano.marketing.library.operation</h2>
 */
public final class BaseSectionDownload$$InjectAdapter extends Binding<BaseSectionDownload> implements MembersInjector<BaseSectionDownload> {
	private Binding<PersistenceUtils> _persistenceUtils;
	private Binding<OperationFactory> _operationFactory;
	private Binding<BackgroundExecutor> _executor;
	private Binding<SignalFactory> _signalFactory;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<Operation> supertype;

	public BaseSectionDownload$$InjectAdapter() {
		// Only a members key is given and no provide key, so this binding fills the fields of
		// objects created elsewhere rather than creating them; it is not a singleton.
		super(null, "members/com.prilano.marketing.library.operation.BaseSectionDownload", false, BaseSectionDownload.class);
	}

	@Override
	public void attach(Linker linker) {
		_persistenceUtils = (Binding<PersistenceUtils>) linker.requestBinding("com.prilano.marketing.library.operation.PersistenceUtils", BaseSectionDownload.class);
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prilano.marketing.library.operation.OperationFactory", BaseSectionDownload.class);
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", BaseSectionDownload.class);
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", BaseSectionDownload.class);
		_folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", BaseSectionDownload.class);
		// Requested with mustHaveInjections false, so linking does not fail when Operation
		// declares no injected members of its own.
		supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", BaseSectionDownload.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_persistenceUtils);
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_folioViewModel);
		// Every binding goes into the members set and none into getBindings, since this adapter
		// provides no instances.
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(BaseSectionDownload object) {
		object._persistenceUtils = _persistenceUtils.get();
		object._operationFactory = _operationFactory.get();
		object._executor = _executor.get();
		object._signalFactory = _signalFactory.get();
		object._folioViewModel = _folioViewModel.get();
		supertype.injectMembers(object);
	}
}
