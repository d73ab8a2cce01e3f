/*
 * Entitlement exception for receipt registration failures that turns its error code into a
 * localized message, mapping the publication configuration and invalid purchase codes itself and
 * passing the rest to EntitlementException.
 */
package com.prilano.marketing.entitlement.exceptions;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerExceptionCode;

@SuppressWarnings("unused")
public class ReceiptRegistrationException extends EntitlementException {
    private static final long serialVersionUID = 1L;

    public ReceiptRegistrationException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    public ReceiptRegistrationException(ViewerExceptionCode errorCode, String message, boolean rethrow) {
        super(errorCode, message, rethrow);
    }

    @Override
    public String getUserFacingErrorMessage() {
        String message = null;
        ViewerExceptionCode errorCode = getErrorCode();
        // Switching on an enum dereferences it, so a null error code throws NullPointerException
        // here; INVALID_CREDENTIALS reaches the default branch and gets the parent's credential
        // message, while other unmapped codes give null.
        switch (errorCode) {
            case PUBLICATION_CONFIGURATION:
                message = MainApplication.getResourceString(R.string.entitlement_publication_configuration_error);
                break;
            case INVALID_PURCHASE:
                message = MainApplication.getResourceString(R.string.entitlement_invalid_purchase_error);
                break;
            default:
                message = super.getUserFacingErrorMessage();
                break;
        }
        return message;
    }
}
