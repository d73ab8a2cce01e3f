/*
 * Dagger binding that builds PdfManager and fills its _backgroundExecutor field. attach resolves
 * the BackgroundExecutor binding, and get constructs the manager before injecting it, so the field
 * is set only after the constructor and field initializers have run.
 */
package com.prilano.marketing.pdf;

import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of a {@link PdfManager}.
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager>
	implements Provider<PdfManager>, MembersInjector<PdfManager>
{
	private Binding<BackgroundExecutor> _backgroundExecutor;

	public PdfManager$$InjectAdapter()
	{
		super("com.prilano.marketing.pdf.PdfManager", "members/com.prilano.marketing.pdf.PdfManager", true, PdfManager.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", PdfManager.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> injectMembersBindings)
	{
		// The executor is listed as a members dependency rather than a constructor dependency
		// because it is written to a field, not passed to the constructor.
		injectMembersBindings.add(_backgroundExecutor);
	}

	@Override
	public PdfManager get()
	{
		PdfManager result = new PdfManager();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PdfManager object)
	{
		object._backgroundExecutor = _backgroundExecutor.get();
	}
}
