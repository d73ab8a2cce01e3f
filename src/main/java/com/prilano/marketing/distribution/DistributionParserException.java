/*
 * Checked exception for distribution parsing failures. Each constructor logs its message or cause
 * at error level under DISTRIBUTION as soon as the exception is created.
 */
package com.prilano.marketing.distribution;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

public class DistributionParserException extends Exception {

	private static final long serialVersionUID = 3086534210562855238L;

	public DistributionParserException(String message) {
		super(message);

        DpsLog.e( DpsLogCategory.DISTRIBUTION, message );
	}

	public DistributionParserException(Throwable throwable) {
		super(throwable);

        DpsLog.e( DpsLogCategory.DISTRIBUTION, throwable );
	}
}
