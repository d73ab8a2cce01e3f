package com.prilano.marketing.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.model.OtherFolioPart;
import com.prilano.marketing.model.vo.DownloadPriority;
import com.prilano.marketing.persistence.ModelObjectCache;
import com.prilano.marketing.persistence.Persistable;
import com.prilano.marketing.persistence.PostConstruct;
import com.prilano.marketing.signal.SignalFactory;

import java.sql.SQLException;

/**
 * Persisted download of one section's parts. It also fires a signal once the high-priority parts
 * of a run are done and only low-priority parts remain.
 */
@DatabaseTable
public class SectionDownload extends BaseSectionDownload<SectionDownload>
		implements Persistable, PostConstruct
{
	/**
	 * Shared by all instances. It is created on the first getDao() call and reused after that.
	 */
	private static Dao<SectionDownload, String> _dao    = null;
	private boolean                                   _shouldNotifyHighPriorityDone = false;
	private SignalFactory.SignalImpl<Void>            _highPriorityDoneSignal;

	public static Dao<SectionDownload, String> getDao() throws SQLException
	{
		if( _dao == null )
			_dao = _persistenceManager.createDao( SectionDownload.class );

		return _dao;
	}

	/**
	 * If all the remaining download Parts are of low priority, dispatch the signal
	 * that the high-priority parts are done.
	 */
	@Override
	protected void notifyOthersPartDone()
	{
		// The flag is cleared before dispatching, so the signal fires at most once per
		// preDownloadSection run, even if a listener causes this method to run again.
		if( _shouldNotifyHighPriorityDone && ! hasHighPriorityPart())
		{
			_shouldNotifyHighPriorityDone = false;
			
			_highPriorityDoneSignal.dispatch( null );
		}
	}

	SectionDownload()
	{
	}

	/**
	 * Moves the article to the front when it is uninstalled and not already at the head of the
	 * queue. Other active parts are suspended and put back in the queue. Returns false only when
	 * the folio is not viewable; otherwise returns true, even when nothing was changed.
	 */
	boolean reprioritizeArticle(Article article)
	{
		boolean isViewable = _getSection().getFolio().isViewable();
		boolean result = true;
		
		
		if( !isViewable )
		{
			// the folio is not viewable, nothing to reprioritize
			result = false;
		}
		else
		{
			// Installed articles, and the article already at the head of the queue, take the empty
			// branch: nothing changes and the result stays true.
			if( ! (! article.isInstalled() && _downloadQueue.peek() != article) )
			{
			} 

			else
			{
				boolean isAlreadyDownloading = false;
		
				_prioritizedArticle = article;
		
				// Remove all Articles from _activeDownloads safely
				synchronized( _activeDownloads )
				{
					for( FolioPart<?> p : _activeDownloads )
					{
						Operation op = p.getCurrentStateChangingOperation();
		
						// Every active part other than the article is suspended. The article
						// itself also takes this branch when its operation is missing, cancelled
						// or suspended, so it is not counted as already downloading.
						if( ! p.equals( article ) || (op == null || op.isCancelled() || op.isSuspended()) )
						{
							if(op != null)
							{
								op.suspend();
							}
						}
						else
						{
							isAlreadyDownloading = true;
						}
					}
		
					// Only the article goes back into the active set. The suspended parts return
					// through the rebuilt queue below.
					_activeDownloads.clear();
					
					if( isAlreadyDownloading )
					{
						if( !article.getCurrentStateChangingOperation().isActive() )
						{
							article.getCurrentStateChangingOperation().resume();
						}
		
						_activeDownloads.add( article );
					}
				}
		
				// remove all parts from the _downloadQueue and re-enter all of the
				// remaining uninstalled parts
				synchronized( _activeDownloads )
				{
					synchronized( _downloadQueue )
					{
						// Paused while the queue is emptied and refilled, then resumed at the end.
						setState( OperationState.PAUSED );
						
						_downloadQueue.clear();
						
						// Every uninstalled part that is not active is requeued, including the
						// parts just suspended.
						for( FolioPart<?> part : getSection().getPartsMap().values() )
						{
							if( ! part.isInstalled()
							&& ! _activeDownloads.contains( part ) )
							{
								_downloadQueue.add( part );
							}
						}
					}
				}
		
				// From here on only one part downloads at a time. Nothing in this class sets this
				// value back.
				NUM_SIMULTANEOUS_PART_DOWNLOADS = 1;
		
				resume();
			}//end if
		}//end if

		return result;
		
	}//end reprioritizeArticle

	@Override
	public void postConstruct()
	{
		// Only an instance with an id is put into the DAO's object cache. A cache failure is
		// logged and construction still goes on.
		if( getId() != null )
		{
			try
			{
				((ModelObjectCache)getDao().getObjectCache()).silentPut( SectionDownload.class, getId(), this );
			}
			catch( SQLException e )
			{
				DpsLog.e( DpsLogCategory.DATABASE,"The was a problem adding a SectionDownload to the database cache", e );
			}
		}
		
		super.postConstruct();
		
		// Created after super.postConstruct(). Until then getPriorityDownloadDoneSignal() returns
		// null.
		_highPriorityDoneSignal = _signalFactory.createSignal();
		
	}//end postConstruct
	
	public SignalFactory.SignalImpl<Void> getPriorityDownloadDoneSignal()
	{
		return _highPriorityDoneSignal;
	}
	
	/////////////////////////////////////////
	// BaseSectionDownload Overrides
	/////////////////////////////////////////

	@Override
	public Dao<SectionDownload, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected void preDownloadSection() 
	{
		try
		{
			// Persisted before the installed version is set. If persist() throws, the version and
			// queue steps are skipped and the error is only logged.
			persist();
	
			_getSection().setInstalledVersion( _key, _getSection().getCurrentServerVersion() );
	
			synchronized( _activeDownloads )
			{
				synchronized( _downloadQueue )
				{
					_downloadQueue.clear();
					
					// inflate part items into the priority queue of parts to be downloaded
					for( FolioPart<?> part : getSection().getPartsMap().values() )
					{
						// don't add in parts that are already downloading or have finished 
						if( ! part.isInstalled()
								&& ! _activeDownloads.contains( part ) )
						{
							_downloadQueue.add( part );
						}
					}
	
					// Set only when there is high-priority work at the start. If there is none,
					// the signal is not dispatched for this run.
					_shouldNotifyHighPriorityDone = hasHighPriorityPart();
				}
			}
		}
		catch( SQLException e )
		{
			DpsLog.e( DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s", e.toString() );
		}

		return;
	}//end preDownloadSection

	// return true if one of the parts currently downloading, or the next queued part, is high priority
	private boolean hasHighPriorityPart()
	{
		// The two locks are taken one after the other, never nested. Active parts are checked
		// first, then only the head of the queue.
		synchronized( _activeDownloads )
		{
			for( FolioPart<?> part : _activeDownloads )
			{
				if(isHighPriorityPart(part))
				{
					return true;
				}
			}
		}

		synchronized( _downloadQueue )
		{
			FolioPart<?> part = _getDownloadQueue().peek();
			
			return( part != null && isHighPriorityPart( part ) );
		}
	}

	/**
	 * @param part The FolioPart to test.
	 * @return <code>true</code> if the part is marked as having high-priority, is an
	 * OtherFolioPart, or is the Article at index 0.
	 */
	private boolean isHighPriorityPart( FolioPart<?> part )
	{
		return part.getDownloadPriority().equals( DownloadPriority.HIGH )
				|| part instanceof OtherFolioPart
				|| (part instanceof Article && ((Article)part).getIndex() == 0);
	}
	
}//end class SectionDownload
