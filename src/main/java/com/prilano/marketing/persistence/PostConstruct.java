package com.prilano.marketing.persistence;

/**
 * Objects that need processing after they are put into the cache.
 *
 * shouldPostConstruct is checked first, because once you post construct you cannot go back.
 *
 */
public interface PostConstruct {
    /**
     * called after an object has been newly put into the cache and its members injected
     */
    public void postConstruct();

    /**
     * called to determine if an object here should postconstruct
     */
    public boolean shouldPostConstruct();
}
