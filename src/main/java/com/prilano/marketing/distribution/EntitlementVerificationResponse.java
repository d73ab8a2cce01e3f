package com.prilano.marketing.distribution;

import com.prilano.marketing.model.vo.FolioDescriptor;

/**
 * The content server's answer to an entitlement check before a download: the folio as the server
 * describes it now, and the nonce that sendDownloadComplete hands back once the download is done.
 */
public class EntitlementVerificationResponse
{
	public FolioDescriptor folioDescriptor = null;
	public String downloadCompleteNonce = null;
}
