package com.prilano.marketing.foliomodel.parser;

import com.prilano.marketing.utils.Version;

/**
 * Holds constants only; final, so it cannot be subclassed.
 */
final class FolioXmlParserConstants {
	// Target viewer version assumed for a folio that does not specify one.
	static final Version DEFAULT_TARGET_VIEWER_VERSION = new Version(20, 0);
}
