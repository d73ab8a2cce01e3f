/*
 * An injectable singleton with no state and no methods beyond its constructor.
 */
package com.prilano.marketing.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JsonUtils {

    @Inject
    public JsonUtils() {
        // No-op
    }

}
