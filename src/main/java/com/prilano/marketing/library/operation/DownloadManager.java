/*
 * Contract for monitoring folio downloads, trimming the download queue and handling archive
 * notices.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.model.Folio;

public interface DownloadManager
{
    void monitor(BaseFolioDownload<?> fd);
    void clearDownloadQueueExceptTop();
    void informOfArchive(Folio folio);

}
