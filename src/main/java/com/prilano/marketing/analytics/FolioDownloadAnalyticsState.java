/*
 * Folio download states whose toString returns a camel-case label such as DownloadPaused instead
 * of the constant name.
 */
package com.prilano.marketing.analytics;

public enum FolioDownloadAnalyticsState{
    DOWNLOAD_RUNNING  ("DownloadRunning"),
    DOWNLOAD_PAUSED  ("DownloadPaused");

  String _downloadState;

  private FolioDownloadAnalyticsState(String downloadState) {
    _downloadState = downloadState;
  }
  @Override
  public String toString() {
    return _downloadState;
  }
}
