package com.prilano.marketing;

import dagger.ObjectGraph;

/**
 * Test-side module added to the running app's graph, so that tests can get the app's own objects
 * (as the app builds them) that no app code asks the graph for directly.
 */
public class TestGraph
{
	public static <T> T get(Class<T> type)
	{
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph().plus(new TestGraph());
		return graph.get(type);
	}
}
