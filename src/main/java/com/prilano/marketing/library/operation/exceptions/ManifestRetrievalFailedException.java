/*
 * Manifest form of the metadata retrieval failure that inherits its fixed user-facing text; the
 * no-argument constructor uses UNKNOWN_ERROR.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.ViewerExceptionCode;

public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException {
    private static final long serialVersionUID = 1L;

    public ManifestRetrievalFailedException(ViewerExceptionCode errorCode) {
        super(errorCode);
    }

    public ManifestRetrievalFailedException() {
        this(ViewerExceptionCode.UNKNOWN_ERROR);
    }
}
