/*
 * Entitlement exception for retrieval failures that adds no behaviour of its own; it inherits the
 * message mapping, so only INVALID_CREDENTIALS yields a user-facing message and every other code
 * yields null.
 */
package com.prilano.marketing.entitlement.exceptions;

import com.prilano.marketing.ViewerExceptionCode;

public class EntitlementsRetrievalException extends EntitlementException {
    private static final long serialVersionUID = 1L;

    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message, Throwable innerException) {
        super(errorCode, message, innerException);
    }

    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message, boolean rethrow) {
        super(errorCode, message, rethrow);
    }
}
