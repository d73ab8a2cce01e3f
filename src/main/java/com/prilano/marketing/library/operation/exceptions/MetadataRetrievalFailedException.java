/*
 * Exception for metadata retrieval failures with an empty detail message, defaulting to
 * UNKNOWN_ERROR.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

public class MetadataRetrievalFailedException extends ViewerException {
    private static final long serialVersionUID = 1L;

    public MetadataRetrievalFailedException(ViewerExceptionCode errorCode) {
        super(errorCode, "");
    }

    public MetadataRetrievalFailedException() {
        this(ViewerExceptionCode.UNKNOWN_ERROR);
    }

    @Override
    public String getUserFacingErrorMessage() {
        // Every error code gets the same download-verification text, and so does the manifest
        // subclass, which does not override this method.
        return MainApplication.getResourceString(R.string.alert_download_verification_failed_message);
    }
}
