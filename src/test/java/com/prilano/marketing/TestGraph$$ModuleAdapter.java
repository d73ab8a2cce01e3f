/*
 * Declares the Dagger module that TestGraph adds to the app's graph, naming the app types tests
 * may fetch with TestGraph.get.
 */
package com.prilano.marketing;

import dagger.internal.ModuleAdapter;

/**
 * Module adapter of {@link TestGraph}: the classes tests get from the app's graph.
 */
public final class TestGraph$$ModuleAdapter extends ModuleAdapter<TestGraph>
{
	/**
	 * Each entry is a graph key in Dagger's "members/" form, so a type not listed here is refused
	 * when asked for through the graph.
	 */
	private static final String[] INJECTS = {
			"members/com.prilano.marketing.persistence.PersistenceManager",
			"members/com.prilano.marketing.model.FolioFactory",
			"members/com.prilano.marketing.pdf.PdfManager",
			"members/com.prilano.marketing.library.model.LibraryModel",
			"members/com.prilano.marketing.library.operation.OperationFactory",
			"members/com.prilano.marketing.utils.PreferencesService",
			"members/com.prilano.marketing.utils.StorageUtils",
			"members/com.prilano.marketing.utils.HttpUtils",
			"members/com.prilano.marketing.utils.NetworkUtils",
			"members/com.prilano.marketing.utils.concurrent.BackgroundExecutor" };

	public TestGraph$$ModuleAdapter()
	{
		// The module has no static injections or includes and overrides nothing; it is not
		// complete, since ApplicationModule supplies its bindings, and it is a library, so unused
		// entries raise no error.
		super(TestGraph.class, INJECTS, new Class<?>[0], false, new Class<?>[0], false, true);
	}
}
