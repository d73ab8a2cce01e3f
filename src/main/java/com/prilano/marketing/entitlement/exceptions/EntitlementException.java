/*
 * Exception type for entitlement failures that hands its error code, message, optional cause and
 * optional rethrow flag to ViewerException, and turns the INVALID_CREDENTIALS code into a
 * localized message for the user.
 */
package com.prilano.marketing.entitlement.exceptions;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

@SuppressWarnings("unused")
public class EntitlementException extends ViewerException {
    private static final long serialVersionUID = 1L;

    public EntitlementException(ViewerExceptionCode errorCode, String message, Throwable innerException) {
        super(errorCode, message, innerException);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message, Throwable innerException, boolean rethrow) {
        super(errorCode, message, innerException, rethrow);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message, boolean rethrow) {
        super(errorCode, message, rethrow);
    }

    /**
     * Returns null for every code except INVALID_CREDENTIALS, so callers must cope with no
     * message; ReceiptRegistrationException falls back to this method for codes it does not map
     * itself.
     */
    @Override
    public String getUserFacingErrorMessage() {
        String message = null;
        ViewerExceptionCode errorCode = getErrorCode();
        if (errorCode == ViewerExceptionCode.INVALID_CREDENTIALS) {
            message = MainApplication.getResourceString(R.string.entitlement_invalid_credential_error);
        }
        return message;
    }
}
