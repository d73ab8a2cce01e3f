/*
 * Exception for one failed part download; SectionDownloadException reads its error code when it
 * picks a dominant code for a whole section.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

public class PartDownloadException extends ViewerException {
    private static final long serialVersionUID = 1L;

    public PartDownloadException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    public PartDownloadException(ViewerExceptionCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

}
