/*
 * Plain operation failure that passes its code and message straight to ViewerException and adds no
 * user-facing text of its own.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

public class OperationException extends ViewerException {
    private static final long serialVersionUID = 1L;

    public OperationException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }
}
