/*
 * Exception with a fixed NETWORK_UNAVAILABLE code and an empty detail message, which users always
 * see as the network-unavailable alert.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

public class NetworkUnavailableException extends ViewerException {
    private static final long serialVersionUID = 1L;

    public NetworkUnavailableException() {
        super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
    }

    @Override
    public String getUserFacingErrorMessage() {
        return MainApplication.getResourceString(R.string.alert_network_unavailable_message);
    }
}
