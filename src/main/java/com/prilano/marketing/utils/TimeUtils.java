/*
 * Wraps System.currentTimeMillis in an injectable singleton, giving callers wall-clock
 * milliseconds through an instance method.
 */
package com.prilano.marketing.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TimeUtils {

	@Inject
	public TimeUtils() {}
	
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
