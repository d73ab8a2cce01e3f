/*
 * Checked exception for folio reading failures that logs itself at error level under the folio
 * processing category as soon as it is constructed, whether from a message or from a cause.
 */
package com.prilano.marketing.foliomodel.parser;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

public class FolioReaderException extends Exception {
	private static final long serialVersionUID = -857706129862830410L;

	public FolioReaderException(String errorMessage) {
		super(errorMessage);
        DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, errorMessage);
	}
	
	public FolioReaderException(Throwable exception) {
		super(exception);
        DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, exception);
	}
}
