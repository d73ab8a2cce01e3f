/*
 * Downloads every section of a folio that is not installed, and lets a reader raise an article's
 * priority. preDownloadExtra marks the pre-download as done and hands queued article priorities to
 * the first active section's download. downloadSection starts a SectionDownload on the executor.
 * watchOperation subscribes to that download's priority-done signal, which makes the folio
 * viewable and persists it on the executor. prioritizeArticle and prioritizePendingArticles share
 * the pending queue under a lock on that queue. The track methods turn lifecycle events into
 * analytics calls.
 */
package com.prilano.marketing.library.operation;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.analytics.AnalyticsFolioDownloadErrorType;
import com.prilano.marketing.analytics.AnalyticsFolioDownloadPathingState;
import com.prilano.marketing.analytics.PurchaseType;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.operation.exceptions.FolioDownloadException;
import com.prilano.marketing.library.operation.exceptions.ManifestRetrievalFailedException;
import com.prilano.marketing.library.operation.exceptions.MetadataRetrievalFailedException;
import com.prilano.marketing.library.operation.exceptions.SectionDownloadException;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.persistence.ModelObjectCache;
import com.prilano.marketing.signal.Signal;

import java.sql.SQLException;
import java.util.ArrayDeque;

@DatabaseTable
public class FolioDownload extends BaseFolioDownload<FolioDownload> {
	/**
	 * The last article handed to a section download. A repeat request for the same object returns
	 * early.
	 */
	private Article _lastPrioratized = null;
	/**
	 * Articles waiting for an active section download, guarded by synchronizing on the deque
	 * itself. Each article appears at most once, with the latest request at the tail.
	 */
	private ArrayDeque<Article> _pendingPrioritizedArticleQueue = new ArrayDeque<Article>();
	/**
	 * Runs when a section download reports its priority content done. Only a dispatch that finds
	 * the folio not yet viewable sets it viewable, and the database write runs on the executor
	 * rather than inside the handler.
	 */
	private Signal.Handler<Void> _priorityDownloadDoneSignalHandler = new Signal.Handler<Void>() {
		public void onDispatch(Void object) {
			//If the folio is not in viewable state, now we make it to be.
			if (!_getFolio().isViewable()) {
				_getFolio().setViewable(_key, true);
				// Captured in a final local so the anonymous Runnable can use it.
				final Folio folioToPersist = _getFolio();
				Runnable folioPersistTask = new Runnable() {
					@Override
					public void run() {
						try {
							folioToPersist.persist();
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio [%s] to database", folioToPersist);
						}
					}
				};

				_executor.execute(folioPersistTask);
			}

		}
	};

	/**
	 * Shared by all instances and created on the first getDao call.
	 */
	private static Dao<FolioDownload, String> _dao = null;

	public static Dao<FolioDownload, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioDownload.class);
		}
		return _dao;
	}

	@Override
	public void postConstruct() {
		// Register this instance in the DAO's object cache
		if (this.getId() != null) {
			try {
				ModelObjectCache objectCache = (ModelObjectCache) getDao().getObjectCache();
				objectCache.silentPut(FolioDownload.class, this.getId(), this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioDownload to the database cache", e);
			}
		}

		super.postConstruct();
	}


	/**
	 * Returns false only while the folio is not viewable; otherwise it returns true, whether the
	 * article was handed over or queued. For example, an article whose section is active with a
	 * running SectionDownload is reprioritized at once. Asking again for the same object then
	 * returns true at the identity check without any work.
	 */
	public boolean prioritizeArticle(Article article) {
		//already prioritized, just leave it.
		if (article == _lastPrioratized) {
			return true;
		}

		boolean success = false;

		//if folio is not ready yet, just return false.
		if (!_getFolio().isViewable()) {
			return success;
		}

		//If pre-download is done and the section download is running at the moment, perform reprioritization.
		if (_preDownloadComplete) {
			Section section = article.getSection();
			if (_getActiveSections().contains(section)) {
				Operation sectionOp = section.getCurrentStateChangingOperation();
				// The direct path needs the section's current operation to be an active
				// SectionDownload. Any other operation falls through to the queue.
				if (sectionOp instanceof SectionDownload && sectionOp.isActive()) {
					_lastPrioratized = article;
					((SectionDownload) sectionOp).reprioritizeArticle(article);
					return true;
				}
			}
		}

		//Otherwise queue it until a section download can take it.
		synchronized (_pendingPrioritizedArticleQueue) {
			// Remove-then-add moves a repeated request to the tail. For example, [A, B] plus A
			// becomes [B, A], so A is applied last and becomes _lastPrioratized on flush.
			_pendingPrioritizedArticleQueue.remove(article);
			_pendingPrioritizedArticleQueue.add(article);
		}
		success = true;

		return success;
	}

	@Override
	public Dao<FolioDownload, String> getInternalDao() throws SQLException {
		return FolioDownload.getDao();
	}

	@Override
	protected void preDownloadExtra() {
		updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
		_preDownloadComplete = true;
		// Only the first element of the active-section collection receives the queued articles.
		int activeSectionSize = _getActiveSections().size();
		if (activeSectionSize > 0) {
			Section section = (Section) _getActiveSections().toArray()[0];
			SectionDownload sd = (SectionDownload) section.getCurrentStateChangingOperation();
			prioritizePendingArticles(sd);
		}
	}

	@Override
	protected boolean shouldDownloadSection(Section section) {
		// Installed sections are skipped, so a resumed download fetches only what is missing.
		return !section.isInstalled();
	}

	@Override
	protected void downloadSection(Section section) {
		Operation op = _operationFactory.createSectionDownload(section);
		// Subscribes before start, so a priority-done dispatch from a fast download is not missed.
		watchOperation(section);
		try {
			op.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}

	@Override
	protected void watchOperation(Section section) {
		super.watchOperation(section);
		Operation op = section.getCurrentStateChangingOperation();

		if (op instanceof SectionDownload){
			((SectionDownload) op).getPriorityDownloadDoneSignal().addOnce(_priorityDownloadDoneSignalHandler);
		}
	}

	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation) {
	}

	private void prioritizePendingArticles(SectionDownload sectionDownload) {
		synchronized (_pendingPrioritizedArticleQueue) {
			// Articles are applied in queue order, so the newest request goes last. The queue is
			// cleared even when there is no download to receive it.
			if (!_pendingPrioritizedArticleQueue.isEmpty() && null != sectionDownload) {
				for (Article art : _pendingPrioritizedArticleQueue) {
					sectionDownload.reprioritizeArticle(art);
				}
				_lastPrioratized = _pendingPrioritizedArticleQueue.getLast();
			}
			_pendingPrioritizedArticleQueue.clear();
		}
	}

	@Override
	protected void trackStartResume() {
		Folio folio = _getFolio();
		// Active sections or any downloaded bytes mean a resume. Otherwise this is a first start,
		// and the entitlement type is computed and stored on the folio before it is tracked.
		if (!_getActiveSections().isEmpty() || _progress.getBytesDownloaded() != 0) {
			_trackerService.trackFolioDownloadResume(folio.getId());
		} else {
			PurchaseType downloadEntitlementType = PurchaseType.calculateDownloadEntitlementType(folio);
			folio.setDownloadEntitlementType(_key, downloadEntitlementType.getViewerPurchaseTypeNotation());
			_trackerService.trackFolioDownloadStarted(folio.getId(), folio.getIssueId(), downloadEntitlementType, folio.getSubscriberId(), folio.getSubscriberType());
		}
	}

	@Override
	protected void trackComplete() {
		Folio folio = _getFolio();
		_trackerService.trackFolioDownloadCompleted(folio.getId(), folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), folio.getSubscriberId(), folio.getSubscriberType());
	}

	@Override
	protected void trackFailure(Throwable failure) {
		// Metadata or manifest failures map by error code: NETWORK_UNAVAILABLE becomes
		// NETWORK_ERROR, INTERNAL_SERVER_ERROR or PARSE_ERROR becomes FULFILLMENT_ERROR, and
		// anything else becomes VIEWER_ERROR.
		if (failure instanceof MetadataRetrievalFailedException || failure instanceof ManifestRetrievalFailedException) {
			ViewerExceptionCode viewerExceptionCode = ((ViewerException) failure).getErrorCode();
			if (viewerExceptionCode == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR);
			} else if (viewerExceptionCode == ViewerExceptionCode.INTERNAL_SERVER_ERROR || viewerExceptionCode == ViewerExceptionCode.PARSE_ERROR) {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR);
			} else {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
			}
		} else {
			_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
		}
	}

	@Override
	protected void trackCancel() {
		// A cancel is reported only if some section was active or at least one byte arrived.
		if (!_getActiveSections().isEmpty() || _progress.getBytesDownloaded() > 0) {
			_trackerService.trackFolioDownloadCancelled(_getFolio());
		}
	}

	@Override
	protected void trackRecoverableError(Throwable failure) {
		AnalyticsFolioDownloadErrorType errorType = null;
		if (failure instanceof SectionDownloadException) {
			SectionDownloadException sdException = (SectionDownloadException) failure;
			// SD_FILESYSTEM_ERROR and NO_FREE_DISK_SPACE both report DISK_ERROR, and unknown codes
			// report VIEWER_ERROR.
			switch (sdException.getErrorCode()) {
				case NETWORK_UNAVAILABLE:
					errorType = AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
					break;
				case UNKNOWN_ERROR:
					errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
					break;
				case FULFILLMENT_ERROR:
					errorType = AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
					break;
				case SD_FILESYSTEM_ERROR:
				case NO_FREE_DISK_SPACE:
					errorType = AnalyticsFolioDownloadErrorType.DISK_ERROR;
					break;
				default:
					errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
			}
		} else if (failure instanceof FolioDownloadException) {
			// only a rejected download completion is tracked for folio download failures
			if (((FolioDownloadException) failure).getErrorCode() == ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED) {
				errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
			} else {
				return;
			}
		}

		// Failures of any other type reach here with no error type and are reported as
		// VIEWER_ERROR.
		if (errorType == null) {
			errorType = com.google.common.base.MoreObjects.firstNonNull(errorType, AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
		}

		_trackerService.trackFolioDownloadRecoverableError(getFolio(), errorType);
	}

	@Override
	protected void trackPaused() {
		// The two pause reports differ only in the pathing state they send.
		_trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_USER);
	}

	@Override
	protected void trackPausedByAnotherDownload() {
		_trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD);
	}


}
