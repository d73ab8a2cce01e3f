/*
 * Exception for distribution failures that keeps the request URL and response code. Its detail
 * message embeds both values, while its user-facing text depends only on the error code.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException {
    private static final long serialVersionUID = 1L;

    private final URL _url;
    private final int _responseCode;

    public DistributionException(ViewerExceptionCode errorCode, String message, Throwable cause, URL url, int responseCode) {
        // The URL text follows the message with no separator: message "Fetch failed", a null url
        // and code 404 give "Fetch failedURL: Unknown, ResponseCode: 404".
        super(errorCode, message + "URL: " + (url != null ? url.toString() : "Unknown") + ", ResponseCode: " + responseCode, cause);
        _url = url;
        _responseCode = responseCode;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    @Override
    public String getUserFacingErrorMessage() {
        switch (getErrorCode()) {
            case INVALID_TICKET:
                // INVALID_TICKET is the only code with its own text; every other code falls
                // through to the fulfillment-error alert.
                return MainApplication.getResourceString(R.string.alert_offline_service_message);
            default:
                return MainApplication.getResourceString(R.string.alert_fulfillment_error_message);
        }
    }
}
