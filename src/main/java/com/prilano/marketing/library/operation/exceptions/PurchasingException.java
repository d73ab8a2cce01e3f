/*
 * Purchasing failure with a fixed PURCHASING_EXCEPTION code and an optional string resource id for
 * an alert.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

public class PurchasingException extends ViewerException {
    private static final long serialVersionUID = 1L;

    private final int _alertMessageId;

    public PurchasingException(String message) {
        // Alert id 0 marks that no alert string was given.
        this(message, 0);
    }

    public PurchasingException(String message, int alertMessageId) {
        super(ViewerExceptionCode.PURCHASING_EXCEPTION, message == null ? "Unknown purchasing exception" : message);
        _alertMessageId = alertMessageId;
    }

    public int getAlertMessageId() {
        return _alertMessageId;
    }
}
