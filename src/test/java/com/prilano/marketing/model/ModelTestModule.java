package com.prilano.marketing.model;

import com.prilano.marketing.persistence.ApplicationOpenHelper;

import org.robolectric.RuntimeEnvironment;

import dagger.ObjectGraph;

/**
 * The persistence part of the application graph for the model tests. The open helper allows one
 * instance per process, so the graph is made once and shared; the library model and the storage
 * are not needed here and stay out.
 */
public class ModelTestModule {
    static ObjectGraph graph;
    static ApplicationOpenHelper helper;

    static synchronized ObjectGraph graph() {
        if (graph == null) {
            helper = new ApplicationOpenHelper(RuntimeEnvironment.getApplication());
            graph = ObjectGraph.create(new ModelTestModule());
            graph.injectStatics();
        }
        return graph;
    }
}
