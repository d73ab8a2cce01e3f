package com.prilano.marketing.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.model.OtherFolioPart;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.persistence.ModelObjectCache;

import java.sql.SQLException;

/**
 * Updates an installed folio whose content changed on the server: after the pre-download checks
 * have brought in the new manifest, each section with a changed or new part gets a
 * {@link SectionUpdate}, which downloads only those parts. Once a section is updated, the parts it
 * replaced are dropped. Updates are not reported to analytics as downloads.
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioUpdate> {

	private static Dao<FolioUpdate, String> _dao = null;

	public static Dao<FolioUpdate, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioUpdate.class);
		}
		return _dao;
	}

	@Override
	public void postConstruct() {
		if (this.getId() != null) {
			try {
				((ModelObjectCache) getDao().getObjectCache()).silentPut(FolioUpdate.class, this.getId(), this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioUpdate to the database cache", e);
			}
		}

		super.postConstruct();
	}

	@Override
	public Dao<FolioUpdate, String> getInternalDao() throws SQLException {
		return FolioUpdate.getDao();
	}

	@Override
	protected boolean shouldDownloadSection(Section section) {
		return !section.isInstalled() || section.canUpdate();
	}

	@Override
	protected void downloadSection(Section section) {
		Operation op = _operationFactory.createSectionUpdate(section);
		watchOperation(section);
		try {
			op.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}

	/**
	 * A completed section update no longer needs the parts it replaced: they leave the database,
	 * and a replaced resource folder, moved aside by the update, is deleted.
	 */
	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation) {
		if (operation.getState() == OperationState.COMPLETED && operation instanceof SectionUpdate) {
			for (FolioPart<?> part : ((SectionUpdate) operation).getSectionBackupInfo().getOrphanedParts()) {
				if (part instanceof OtherFolioPart && part.getRoot() != null) {
					_fileUtils.recursiveDelete(part.getRoot(), null);
				}
				try {
					part.unpersist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove the replaced part [%s]", part);
				}
			}
		}
	}

	@Override
	protected void trackCancel() {
	}

	@Override
	protected void trackComplete() {
	}

	@Override
	protected void trackFailure(Throwable t) {
	}

	@Override
	protected void trackPaused() {
	}

	@Override
	protected void trackPausedByAnotherDownload() {
	}

	@Override
	protected void trackRecoverableError(Throwable t) {
	}

	@Override
	protected void trackStartResume() {
	}
}
