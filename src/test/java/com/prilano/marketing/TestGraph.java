package com.prilano.marketing;

/**
 * Test-side module that TestMainApplication adds to the app's graph, so that tests can get the app's
 * own objects (as the app builds them) that no app code asks the graph for directly.
 */
public class TestGraph
{
	public static <T> T get(Class<T> type)
	{
		return MainApplication.getApplication().getApplicationGraph().get(type);
	}
}
