/*
 * Runs an update of a section whose parts may already exist locally. When it starts while still
 * ACTIVE, it rebuilds the download queue: each part that has an installed version is swapped for a
 * fresh instance unless it is both installed and unable to update, parts dropped from the section
 * are orphaned, and progress is seeded with the bytes of parts already finished. The orphaned and
 * new part lists are serialized into one persisted column by persist and rebuilt lazily from it on
 * first access. As a result, persist and getSectionBackupInfo see the same lists whether the
 * instance was just built or loaded from the database.
 */
package com.prilano.marketing.library.operation;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioFactory;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.model.OtherFolioPart;
import com.prilano.marketing.model.vo.ArticleInstallationDescriptor;
import com.prilano.marketing.persistence.ModelObjectCache;
import com.prilano.marketing.signal.collection.SignalingMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class SectionUpdate extends BaseSectionDownload<SectionUpdate>
{
	// PERSISTED fields
	private static Dao<SectionUpdate, String> _dao    = null;
	/**
	 * Holds both part lists in one string. It is written by persist only when either list is
	 * non-empty, and it is decoded once by loadSerializedData.
	 */
	@DatabaseField(columnName = "serializedUpdatedParts")
	protected String _serializedUpdatedParts;

	// NON-PERSISTED fields
	private AtomicBoolean _haveLoadedSerializedData = new AtomicBoolean(false);
	/**
	 * Parts that were replaced by new instances or that are no longer in the section. It is filled
	 * either by createQueuesAndProgress or by decoding the persisted string.
	 */
	private ArrayList<FolioPart<?>> _orphanedParts = new ArrayList<FolioPart<?>>();
	/**
	 * Parts queued by this update: fresh replacement instances plus existing parts that have no
	 * installed version.
	 */
	private ArrayList<FolioPart<?>> _newParts = new ArrayList<FolioPart<?>>();
	@Inject
	FolioFactory          _folioFactory;

	
	/**
	 * Creates the DAO on the first call and reuses it for every instance through the static field.
	 */
	public static Dao<SectionUpdate, String> getDao() throws SQLException
	{
		if( _dao == null )
			_dao = _persistenceManager.createDao( SectionUpdate.class );

		return _dao;
	}
	
	SectionUpdate()
	{
	}

	@Override
	public void postConstruct()
	{
		// An instance without an id is not placed in the object cache. A cache failure is only
		// logged, and the base postConstruct still runs.
		if( getId() != null )
		{
			try
			{
				((ModelObjectCache)getDao().getObjectCache()).silentPut( SectionUpdate.class, getId(), this );
			}
			catch( SQLException e )
			{
				DpsLog.e( DpsLogCategory.DATABASE,"The was a problem adding a SectionUpdate to the database cache", e );
			}
		}

		super.postConstruct();
	}

	@Override
	public void persist() throws SQLException
	{
		// When both lists are empty, serialization is skipped and the column keeps its previous
		// string. A serialization failure is logged, and the row is still saved by super.persist.
		if( _getOrphanedParts().size() > 0
				||_getNewParts().size() > 0 )
		{
			DpsLog.d( DpsLogCategory.DOWNLOAD, "now persisting SectionDownload w/id: %s and section: %s", getId(), getSection() );

			// The order must match loadSerializedData, which reads the orphaned list first and the
			// new list second.
			ArrayList<ArrayList<FolioPart<?>>> parts = new ArrayList<ArrayList<FolioPart<?>>>(2);
			parts.add( 0, _getOrphanedParts() );
			parts.add( 1, _getNewParts() );
			try
			{
				_serializedUpdatedParts = _persistenceUtils.writeObjectCollectionsForPersistence( parts );
			}
			catch( IOException e )
			{
				DpsLog.e( DpsLogCategory.DOWNLOAD, e,"There was a problem serializing the FolioPart collections for sectionupdate [%s]", this);
			}
		}

		super.persist();
	}
	
	/**
	 * The info object holds references to this update's own lists, so later changes to them are
	 * visible through it.
	 */
	public SectionBackupInfo getSectionBackupInfo()
	{
		return new SectionBackupInfo( _getOrphanedParts(), _getNewParts() );
	}


	///////////////////////////
	// BaseSectionDownload Overrides
	///////////////////////////
	@Override
	public Dao<SectionUpdate, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected void createQueuesAndProgress()
	{
		DpsLog.d( DpsLogCategory.DOWNLOAD,  "SectionUpdate.createQueuesAndProgress: getState=%s", getState().toString() );
		
		// if the state is not ACTIVE, this operation has not been preempted
		if( getState() != OperationState.ACTIVE )
		{
			// In any state other than ACTIVE, the base class builds the queues and progress.
			super.createQueuesAndProgress();
		}
		// otherwise, generate the download and _progress queues
		else
		{
			// Totals cover only parts still in the section. For example, three remaining parts of
			// 100 bytes each, one of them installed and not updatable, give a length of 300 and
			// 100 bytes each downloaded, validated and extracted.
			long section_newLength     = 0;
			long section_bytesDownloaded = 0;
			long section_bytesValidated = 0;
			long section_bytesExtracted = 0;

			SignalingMap<String, FolioPart<?>> map = getSection().getPartsMap();

			// downloadQueue access must be synced
			synchronized( _downloadQueue )
			{
				// the download queue contains all Parts who's version in the database is greater than
				// what is currently downloded
				ArrayList<FolioPart<?>> scheduledForReplacement = new ArrayList<FolioPart<?>>();
				ArrayList<FolioPart<?>> newReplacementParts = new ArrayList<FolioPart<?>>();
				ArticleInstallationDescriptor newReplacementPartDescriptor;
				FolioPart<?> newReplacementPart = null;

				// Each part falls into one case. A server version of -1 means orphan only.
				// Installed and not updatable means counted as complete and not queued. An
				// installed version above -1 means replaced by a new instance. Otherwise the same
				// part is queued.
				for( FolioPart<?> part : map.values() )
				{
					// if the part's current version is set to -1, then the part is no longer a part of this section
					if( part.getCurrentServerVersion() != -1 )
					{
						// add in the full size of the part
						section_newLength += part.getDownloadSize();

						// this SectionUpdate is preempting a previous one.  Therefore, there are parts
						// in the local folio model that are simultaneously being downloaded, validated or extracted
						// and will become orphans.  We need to look at these parts and only queue those
						// for download that have not finished the full download/validate/extract cycle.
						if( part.isInstalled() && ! part.canUpdate() )
						{
							section_bytesDownloaded += part.getDownloadSize();
							section_bytesValidated  += part.getDownloadSize();
							section_bytesExtracted  += part.getDownloadSize();
						}
						// if the installed version has changed, this part must be preempted.
						// swap out part with a newly instantiated one, mark existing one as an
						// orphan, place new part into the notification queue
						else if( part.getInstalledVersion() > -1 )
						{
							// scrap stored Progress for part
							Progress._partProgressMap.remove( part );

							// The replacement is built from the old part's descriptor and belongs
							// to the same folio as the section.
							newReplacementPartDescriptor = part.createArticleInstallationDescriptor( false );												
							newReplacementPart = null;
							
							if( part instanceof Article )
							{
								newReplacementPart = _folioFactory.createArticle(newReplacementPartDescriptor, _getSection().getFolio());
							}
							else if( part instanceof OtherFolioPart )
							{
								// The old part's directory is renamed aside before its replacement
								// is created.
								backupOtherFolioPartDir(part);
								newReplacementPart = _folioFactory.createOtherFolioPart(newReplacementPartDescriptor, _getSection().getFolio());
							}

							DpsLog.d( DpsLogCategory.DOWNLOAD, "FolioUpdate.createQueuesAndProgress: replace article, old=%s, new=%s", part.getLocalStorageId(), newReplacementPart.getLocalStorageId() );

							// The old part is orphaned below, and its replacement is queued below.
							scheduledForReplacement.add( part );
							newReplacementParts.add( newReplacementPart );
						}
						else
						{
							newReplacementParts.add( part );
						}
					}
					// else, mark queued part as orphan, untether from SectionDownload
					else
					{
						scheduledForReplacement.add( part );
					}
				}

				// orphan and persist the replaced parts
				for( FolioPart<?> oldPart : scheduledForReplacement )
				{
					// Each replaced part is orphaned and saved on its own. A failed save is logged
					// and the loop continues, and the part's progress entry is dropped either way.
					oldPart.orphan();

					try
					{
						oldPart.persist();
					}
					catch( SQLException e )
					{
						DpsLog.e( DpsLogCategory.DATABASE, e );						
					}
					
					// scrap stored Progress for part
					Progress._partProgressMap.remove( oldPart );
				}

				// The lists are appended to, not replaced, so parts restored from the persisted
				// string are kept.
				_getOrphanedParts().addAll( scheduledForReplacement );

				// insert new parts into download / notify queues
				for( FolioPart<?> newPart : newReplacementParts )
				{
					// The part is tied to the section and folio before it is queued and saved.
					newPart.associateSection( _getSection(), true );
					newPart.associateFolio( _getSection().getFolio() );
					
					// A part that is already queued or actively downloading is not added again,
					// which keeps the queue free of duplicates.
					if( ! _getDownloadQueue().contains( newPart )
					&&  ! _activeDownloads.contains( newPart ) )
					{
						_getDownloadQueue().add( newPart );
					}

					try
					{
						newPart.persist();
					}
					catch( SQLException e )
					{
						DpsLog.e( DpsLogCategory.DATABASE, e );						
					}

					// scrap stored Progress for part
					Progress._partProgressMap.remove( newPart );																
				}

				_getNewParts().addAll( newReplacementParts );

				// Replacement articles are new objects, so the folio's article list is re-sorted
				// by index, following the folio's binding direction.
				Collections.sort( _getSection().getFolio().getArticles(), new Folio.ArticleComparatorByIndex( _getSection().getFolio().isRightBinding()) );
			}

			// create initial Progress object

			Progress localProgress  = new Progress( _getSection(), section_newLength );

			// The fresh Progress is seeded with the bytes of parts counted as already complete.
			localProgress._bytesDownloaded = section_bytesDownloaded;
			localProgress._bytesValidated = section_bytesValidated;
			localProgress._bytesExtracted = section_bytesExtracted;

			updateProgress(localProgress);
		}
	}
	
	/**
	 * persist runs first, so the part lists are saved before the section's installed version is
	 * set to the current server version. If persist throws, the version is not updated.
	 */
	@Override
	protected void preDownloadSection() 
	{
		try
		{
			persist();
	
			_getSection().setInstalledVersion( _key, _getSection().getCurrentServerVersion() );
		}
		catch( SQLException e )
		{
			DpsLog.e( DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s", e.toString() );
		}

		return;
	}//end preDownloadSection

	/**
	 * Both list accessors trigger the one-time load from the persisted string before returning the
	 * list.
	 */
	private ArrayList<FolioPart<?>> _getOrphanedParts()
	{
		loadSerializedData();
		
		return _orphanedParts;
	}

	private ArrayList<FolioPart<?>> _getNewParts()
	{
		loadSerializedData();
		
		return _newParts;
	}
	// hydrate from the the persisted serialized object collections
	private void loadSerializedData()
	{
		// Locking on the flag makes concurrent first calls wait for one load. getAndSet marks the
		// load as done before decoding, so a failed decode is not retried.
		synchronized( _haveLoadedSerializedData )
		{
			if( ! _haveLoadedSerializedData.getAndSet( true ) )
			{
				try
				{
					synchronized( _orphanedParts )
					{
						synchronized( _newParts )
						{
							// Decoding happens only when the string is non-empty and both lists
							// are still empty, so lists already filled in memory are never
							// overwritten.
							if( _serializedUpdatedParts != null && _serializedUpdatedParts.length() > 0 
									&&  _orphanedParts.size() == 0
									&&  _newParts.size()      == 0 )
							{
								// base64 decode it 
								byte[] bytes = Base64.decode(_serializedUpdatedParts, Base64.DEFAULT);
								ByteArrayInputStream bais = new ByteArrayInputStream(bytes); 
								ObjectInputStream ois = new ObjectInputStream(bais);

								// Passed to the reader so it can look up FolioPart instances by id
								// while filling each list.
								Queryable<FolioPart<?>> queryable = new Queryable<FolioPart<?>>()
								{
									@Override
									public FolioPart<?> queryForId( String id ) throws SQLException
									{
										return FolioPart.queryForId( id );
									}
								};

								_persistenceUtils.readPersistedObjectCollection(ois, _orphanedParts, queryable);										
								_persistenceUtils.readPersistedObjectCollection(ois, _newParts, queryable);

								ois.close();

							}
						}
					}
				}
				catch( SQLException e )
				{
					DpsLog.w( DpsLogCategory.DATABASE, e, "Unable to read persisted data for sectionupdate [%s]", this);
				}
				catch( IOException e )
				{
					DpsLog.w( DpsLogCategory.DOWNLOAD, e, "Unable to read persisted data for sectionupdate [%s]", this);
				}
			}
		}//end synchronized _haveLoadedSerializedData
	}//end loadSerializedData
	
	
	/**
	 * Renames an OtherFolioPart's root directory by appending a suffix to its path, then points
	 * the part at the new location under _key. A null root or a non-directory is left alone. A
	 * failed rename, or a SecurityException or NullPointerException, is only logged and leaves the
	 * part's root unchanged.
	 */
	private void backupOtherFolioPartDir(FolioPart<?> folioPart)
	{
		if(folioPart instanceof OtherFolioPart)
		{
			File oldFile = folioPart.getRoot();
			
			if(oldFile != null)
			{
				try
				{
					if(oldFile.isDirectory() == true)
					{
						File newFile = new File(oldFile.getAbsolutePath() + "TEMP_BACKUP");
						
						DpsLog.d(DpsLogCategory.DOWNLOAD, "create new directory for non artilce. old filename=%s, new filename=%s", folioPart.getRoot().getAbsolutePath(), newFile.getAbsolutePath());
						
						if(oldFile.renameTo(newFile) == true)
						{
							OtherFolioPart mapFolioPart = (OtherFolioPart)folioPart;
							
							mapFolioPart.setRoot(_key, newFile);
						}
						else
						{
							DpsLog.w(DpsLogCategory.DOWNLOAD, "rename part to new file[%s] failed", newFile.getAbsolutePath());
						}
					}
				}
				catch(SecurityException e)
				{
					DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of SecurityException", oldFile.getAbsolutePath());
				}
				catch(NullPointerException e)
				{
					DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of NullPointerException", oldFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Carries the orphaned and new part lists of a SectionUpdate to callers as plain accessors.
	 */
	public static class SectionBackupInfo
	{
		private ArrayList<FolioPart<?>> _orphanedParts;
		private ArrayList<FolioPart<?>> _newParts;
		
		SectionBackupInfo(ArrayList<FolioPart<?>> orphanedParts, ArrayList<FolioPart<?>> newParts)
		{
			_orphanedParts = orphanedParts;
			_newParts = newParts;
		}
		
		public ArrayList<FolioPart<?>> getOrphanedParts()
		{
			return _orphanedParts;
		}
		
		public ArrayList<FolioPart<?>> getNewParts()
		{
			return _newParts;
		}
	}
}//end class SectionUpdate
