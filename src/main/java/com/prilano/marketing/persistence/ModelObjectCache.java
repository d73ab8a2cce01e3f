package com.prilano.marketing.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A reference object cache will keep track of which objects are in memory based on a weak reference and automatically discards objects that no longer have a hard reference to them.
 *
 * this version will also call shouldPostConstruct/postConstruct for objects that implement PostConstruct
 */
@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

    @Inject ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache() {
        // True selects weak references, as the class description states.
        super(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        // This is an identity comparison. Putting the same instance again under the same class and
        // id skips both the store and post-construction.
        T previousObject = get(clazz, id);
        if (previousObject != data) {
            //this is not the same data that is already in our cache for this clazz and id, so it is new
            super.put(clazz, id, data);
            if ((data instanceof PostConstruct)) {
                if (((PostConstruct) data).shouldPostConstruct()) {
                    // Injection comes before postConstruct so the object's injected fields are
                    // already set when postConstruct runs.
                    applicationGraph.inject(data);
                    ((PostConstruct) data).postConstruct();
                }
            }
        }
    }

    /**
     * same as {@link #put(Class, Object, Object) put} except it does not call {@link PostConstruct#postConstruct()}
     */
    public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
        // Stores without the identity check, injection or postConstruct.
        super.put(clazz, id, data);
    }

}
