/*
 * Base model for locally stored content: state sits behind a read-write lock, is saved as an
 * ORMLite row, and changes are announced through a signal. At most one state-changing operation
 * can be current at a time, and registering it hands over the item's ModificationKey, which the
 * setters check by identity. Each mutation snapshots the derived canDownload, canArchive and
 * canUpdate flags, changes fields under the write lock and marks the item dirty. It then
 * dispatches the direct and derived PropertyChange list after unlocking.
 */
package com.prilano.marketing.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.persistence.ModelObjectCache;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.persistence.PostConstruct;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.signal.collection.SignalingHashMap;
import com.prilano.marketing.signal.collection.SignalingMap;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.ModificationKey;
import com.prilano.marketing.utils.StorageLocation;
import com.prilano.marketing.utils.StorageUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentImpl<T> implements Content<T>, PostConstruct
{
  /**
   * Marker type whose only instance selects the constructor that mints a new item, as opposed to
   * the no-argument one.
   */
  protected static class NewInstanceKey
  {
  }

  public static final NewInstanceKey NEW_INSTANCE = new NewInstanceKey();

  @Inject
  PersistenceManager _persistenceManager;

  @Inject
  SignalFactory _signalFactory;

  /**
   * Created in postConstruct rather than injected, so it stays null until postConstruct runs; any
   * dispatch before that would throw.
   */
  protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

  @Inject
  BackgroundExecutor _executor;

  @Inject
  FileUtils _fileUtils;

  @Inject
  StorageUtils _storageUtils;

  /* META DATA */

  protected ModificationKey modificationKey = new ModificationKey();
  /**
   * A ReentrantReadWriteLock lets a thread holding the write lock also take the read lock, which
   * the can* checks do when setters call them.
   */
  protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
  protected final Lock _readLock = _lock.readLock();
  protected final Lock _writeLock = _lock.writeLock();

  protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

  /**
   * -1 means no server version is known; markForDeletion resets it to -1, which makes canUpdate
   * false.
   */
  @DatabaseField(columnName = "currentServerVersion")
  protected int _currentServerVersion = -1;

  /**
   * -1 means nothing is installed; canDownload requires -1 and canUpdate requires a value above
   * -1.
   */
  @DatabaseField(columnName = "installedVersion")
  protected int _installedVersion = -1;

  @DatabaseField(columnName = "isInstalled")
  protected boolean _isInstalled = false;

  @DatabaseField(columnName = "shouldPersist")
  protected boolean _shouldPersist = true;

  /**
   * Set once the stored state-changing operation has been resolved, so the database lookup in
   * _getCurrentStateChangingOperation happens at most once.
   */
  private AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);

  /**
   * Saved as a foreign reference; on first access the full operation is reloaded by this
   * reference's id.
   */
  @DatabaseField(columnName = "currentStateChangingOperation", foreign = true)
  protected Operation<?> _currentStateChangingOperation = null;

  @DatabaseField(columnName = "tempFile", dataType = DataType.SERIALIZABLE)
  protected File _tempFile = null;

  @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
  protected File _root = null;

  /**
   * _persisted true means the stored row matches memory: setters clear it and persist sets it
   * again. _unpersisted turns true once the row is deleted, and after that persist writes nothing.
   */
  protected final AtomicBoolean _persisted = new AtomicBoolean(false);
  protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
  private boolean _hasPostConstructed = false;

  /* DATA PERTAINING TO INTERNAL ID */

  @DatabaseField(columnName = "localStorageId", id = true)
  protected String _localStorageId;

  /**
   * An instance built this way is treated as matching its stored row, so persist does nothing
   * until a setter marks it dirty.
   */
  ContentImpl()
  {
    _persisted.set(true);
  }

  // Creates a new item with a fresh local storage id that has not been persisted yet.
  public ContentImpl(NewInstanceKey key)
  {
    // A random UUID gives the item an id before any row exists. The operation flag is set because
    // there is no stored operation to reload, and clearing _persisted makes the first persist
    // create the row.
    _localStorageId = UUID.randomUUID().toString();
    _haveLoadedCurrentStateChangingOperation.set(true);
    _persisted.set(false);
  }

  /**
   * Needs the injected signal factory, so it must run after injection; shouldPostConstruct returns
   * false once it has run.
   */
  public void postConstruct()
  {
    _hasPostConstructed = true;
    _changedSignal = _signalFactory.createSignal();
  }

  public boolean shouldPostConstruct()
  {
    return !_hasPostConstructed;
  }

  /**
   * Puts this instance into the DAO's object cache under its storage id and assumes the cache is a
   * ModelObjectCache; a SQLException from getting the DAO is only logged.
   */
  protected void addToCache(Class<T> cls)
  {
    try
    {
      ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(cls, _localStorageId, getTyped());
    }
    catch (SQLException e)
    {
      DpsLog.e(DpsLogCategory.DATABASE, e, "The was a problem adding an [%s] to the database cache", this);
    }
  }

  /**
   * The lock guards only the read of the field; callers receive the live map, not a copy.
   */
  public SignalingMap<String, Operation<?>> getCurrentOperations()
  {
    _readLock.lock();
    try
    {
      return _currentOperations;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public Operation<?> getCurrentStateChangingOperation()
  {
    return _getCurrentStateChangingOperation();
  }

  protected Operation<?> _getCurrentStateChangingOperation()
  {
    // Synchronizing on the flag makes concurrent first callers wait for the reload, so only one
    // lookup runs.
    synchronized (_haveLoadedCurrentStateChangingOperation)
    {
      if (!_haveLoadedCurrentStateChangingOperation.getAndSet(true))
      {
        if (_currentStateChangingOperation != null)
        {
          try
          {
            // A null result clears the field. Otherwise the reloaded operation is reattached to
            // this owner and listed among the current operations under its id.
            _currentStateChangingOperation = Operation.getOperationById(this, _currentStateChangingOperation.getId());

            if (_currentStateChangingOperation != null)
            {
              _currentStateChangingOperation.setOwner(this);

              _currentOperations.put(_currentStateChangingOperation.getId(), _currentStateChangingOperation);
            }
          }
          catch (SQLException e)
          {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load [%s] from the database", this);
          }
        }
      }
    }

    _readLock.lock();
    try
    {
      return _currentStateChangingOperation;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  /**
   * A state-changing operation becomes the current one, receives the modification key and triggers
   * a background save; a second, different state-changing operation is rejected.
   */
  public void registerOperation(Operation<?> operation)
  {
    List<PropertyChange<T>> list = null;

    _writeLock.lock();
    Queue<Object> oldValues = null;
    try
    {
      // Snapshot the derived flags before any change so getCalculatedChanges can compare against
      // them afterwards.
      oldValues = getCalculatedPropertyValues();

      if (operation.isStateChanging())
      {
        Operation<?> existingOp = _getCurrentStateChangingOperation();
        // Throws only when the existing operation is unequal by equals, has a non-null id and that
        // id differs; re-registering the same operation, or one with a matching id, passes.
        if (existingOp != null && !existingOp.equals(operation) && existingOp.getId() != null && !existingOp.getId().equals(operation.getId()))
        {
          throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
        }

        if (_getCurrentStateChangingOperation() != operation)
        {
          _currentStateChangingOperation = operation;
          _persisted.set(false);

          list = PropertyChange.createList(this, "currentStateChangingOperation", null, _getCurrentStateChangingOperation());
        }

        // The key is handed over even if the operation was already current, so it can call the
        // key-checked setters.
        operation.provideKey(modificationKey);

        if (list != null)
        {
          backgroundPersist();
        }
      }

      // Every operation, state-changing or not, is listed under its id.
      _currentOperations.put(operation.getId(), operation);
    }
    finally
    {
      _writeLock.unlock();

      // Dispatch happens after the write lock is released; the derived-flag comparison here takes
      // only read locks.
      if (list != null)
      {
        list.addAll(getCalculatedChanges(oldValues));
        _changedSignal.dispatch(list);
      }
    }
  }

  /**
   * Runs persist on the background executor; a failure is only logged.
   */
  private void backgroundPersist()
  {
    FutureTask<Void> task = new FutureTask<Void>(new Runnable() 
    { 
      public void run()
      {
        try
        {
          persist();
        }
        catch (SQLException e)
        {
          DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", ContentImpl.this);
        }
      }
    }, null);
    
    _executor.execute(task);
  }

  /**
   * Detaches a finished operation. If it was the current state-changing one, the slot is cleared
   * and a new ModificationKey replaces the old one, so the finished operation's key no longer
   * passes validateKey. The item is then saved synchronously on the caller's thread.
   */
  public void operationComplete(Operation<?> operation)
  {
    List<PropertyChange<T>> list = null;

    _writeLock.lock();
    Queue<Object> oldValues = null;
    try
    {
      oldValues = getCalculatedPropertyValues();

      _currentOperations.remove(operation.getId());

      // Compared by identity: only the exact instance that is current clears the slot.
      if (_getCurrentStateChangingOperation() == operation)
      {
        _currentStateChangingOperation = null;
        _persisted.set(false);

        modificationKey = new ModificationKey();
        list = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
      }
    }
    finally
    {
      _writeLock.unlock();
    }

    if (list != null)
    {
      // Example: installed, installed version 2, server 3. While the operation was current,
      // canArchive and canUpdate were false; once it is cleared both become true, so two derived
      // changes follow the currentStateChangingOperation change.
      list.addAll(getCalculatedChanges(oldValues));
      _changedSignal.dispatch(list);
    }

    try
    {
      // Runs even when nothing changed; persist returns early if the row is already up to date.
      persist();
    }
    catch (SQLException e)
    {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", this);
    }
  }

  /* ACCESSORS */

  public int getCurrentServerVersion()
  {
    _readLock.lock();
    try
    {
      return _currentServerVersion;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  /**
   * Always dispatches a currentServerVersion change, even when the version was already -1,
   * together with any derived-flag changes.
   */
  public void markForDeletion(ModificationKey key)
  {
    if (!validateKey(key))
      throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

    _writeLock.lock();
    int oldValue = _currentServerVersion;
    Queue<Object> oldValues = null;
    try
    {
      oldValues = getCalculatedPropertyValues();
      _currentServerVersion = -1;
    }
    finally
    {
      _writeLock.unlock();

      List<PropertyChange<T>> list = PropertyChange.createList(this, "currentServerVersion", oldValue, _currentServerVersion);
      list.addAll(getCalculatedChanges(oldValues));
      _changedSignal.dispatch(list);
    }
  }

  public int getInstalledVersion()
  {
    _readLock.lock();
    try
    {
      return _installedVersion;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public boolean isInstalled()
  {
    _readLock.lock();
    try
    {
      return _isInstalled;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public boolean shouldPersist()
  {
    _readLock.lock();
    try
    {
      return _shouldPersist;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  /**
   * True only with no current state-changing operation, _isInstalled false and installed version
   * -1; for example, installed version 2 gives false even when _isInstalled is false.
   */
  public boolean canDownload()
  {
    boolean allowed = isNewStateChangingOperationAllowed();

    _readLock.lock();
    try
    {
      return allowed && !_isInstalled && _installedVersion == -1;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public boolean canArchive()
  {
    boolean allowed = isNewStateChangingOperationAllowed();

    _readLock.lock();
    try
    {
      return allowed && _isInstalled;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  /**
   * Example: installed 3, server 5 and no operation gives true; installed 5 with server 5, or
   * server -1 after markForDeletion, gives false.
   */
  public boolean canUpdate()
  {
    boolean allowed = isNewStateChangingOperationAllowed();

    _readLock.lock();
    try
    {
      return allowed && _installedVersion > -1 && _currentServerVersion != -1 && _installedVersion != _currentServerVersion;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  /**
   * Requires the key held by the current state-changing operation. Passing the value already
   * stored returns early with an empty list, so nothing is dispatched or marked dirty.
   */
  public void setInstalledVersion(ModificationKey key, int installedVersion)
  {
    if (!validateKey(key))
      throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

    List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();

    _writeLock.lock();
    try
    {
      if (_installedVersion == installedVersion)
        return;

      Queue<Object> oldValues = getCalculatedPropertyValues();

      list.add(new PropertyChange<T>(this, "installedVersion", _installedVersion, installedVersion));

      _installedVersion = installedVersion;
      _persisted.set(false);

      list.addAll(getCalculatedChanges(oldValues));
    }
    finally
    {
      _writeLock.unlock();

      if (list.size() > 0)
        _changedSignal.dispatch(list);
    }
  }

  public void setInstalled(ModificationKey key, boolean installed)
  {
    if (!validateKey(key))
      throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

    List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();

    _writeLock.lock();
    try
    {
      if (_isInstalled == installed)
        return;

      Queue<Object> oldValues = getCalculatedPropertyValues();

      list.add(new PropertyChange<T>(this, "isInstalled", _isInstalled, installed));

      _isInstalled = installed;
      _persisted.set(false);

      list.addAll(getCalculatedChanges(oldValues));
    }
    finally
    {
      _writeLock.unlock();

      if (list.size() > 0)
        _changedSignal.dispatch(list);
    }
  }

  /**
   * Unlike the other setters, this one dispatches no change and takes no snapshot of the derived
   * flags.
   */
  public void setShouldPersist(ModificationKey key, boolean shouldPersist)
  {
    if (!validateKey(key))
      throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

    if (_shouldPersist == shouldPersist)
      return;

    _writeLock.lock();
    try
    {
      _shouldPersist = shouldPersist;
      _persisted.set(false);
    }
    finally
    {
      _writeLock.unlock();
    }
  }

  /**
   * Returns the recorded temp file, or creates one in the app cache directory prefixed with the
   * storage id when none is recorded or the recorded file was deleted. Creating a new file marks
   * the item dirty, and the write lock covers that replacement.
   */
  public File getTempFile(ModificationKey key) throws IOException
  {
    _writeLock.lock();
    try
    {
      if (!validateKey(key))
      {
        throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
      }

      if (_tempFile == null || !_tempFile.exists())
      {
        File cacheDir = MainApplication.getAppContext().getCacheDir();
        _tempFile = File.createTempFile(_localStorageId, "temp_folio", cacheDir);
        _persisted.set(false);
      }

      return _tempFile;
    }
    finally
    {
      _writeLock.unlock();
    }
  }

  /**
   * The item's folder is its storage id under a volume root. With no volume id, the selected
   * system location is looked up on every call and the result is not kept in _root; with a volume
   * id, the result is kept in _root and the item marked dirty. If the location or its file is
   * missing, null _root is returned.
   */
  public File getRoot()
  {
    _writeLock.lock();
    try
    {
      if (_root == null)
      {
        if (_volumeId == null)
        {
          // Look up the item in the system storage.

          StorageLocation storageLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());
          if (storageLocation != null)
          {
            File rootFile = storageLocation.getFile();
            if (rootFile != null)
              return _fileUtils.createFile(rootFile, getLocalStorageId());
          }
        }
        else
        {
          // Look up the item in an external storage volume

          StorageLocation storageLocation = _storageUtils.getLocation(_volumeId);
          if (storageLocation != null)
          {
            File rootFile = storageLocation.getFile();
            if (rootFile != null)
            {
              _root = _fileUtils.createFile(rootFile, getLocalStorageId());
              _persisted.set(false);

              return _root;
            }
          }
        }
        // Note: We should handle the case where the storage location (or volumeId) saved is no longer valid. 
        // For now, we are opting to ignore this condition.
      }

      return _root;
    }
    finally
    {
      _writeLock.unlock();
    }
  }

  @Override
  public String getLocalStorageId()
  {
    _readLock.lock();
    try
    {
      return _localStorageId;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  /**
   * Supplied by each subclass; persist, unpersist and addToCache all go through it.
   */
  protected abstract Dao<T, String> getInternalDao() throws SQLException;

  @DatabaseField(columnName = "volumeId")
  protected String _volumeId;

  public void setVolumeId(ModificationKey key, String volumeId)
  {
    if (!validateKey(key))
    {
      throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
    }

    _writeLock.lock();
    try
    {
      // Objects.equal treats two nulls as equal, so setting null over null does not mark the item
      // dirty.
      if (!Objects.equal(volumeId, _volumeId))
      {
        _volumeId = volumeId;
        _persisted.set(false);
      }
    }
    finally
    {
      _writeLock.unlock();
    }
  }

  public String getVolumeId()
  {
    _readLock.lock();
    try
    {
      return _volumeId;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public Signal<List<PropertyChange<T>>> getChangedSignal()
  {
    return _changedSignal;
  }

  public boolean isNewStateChangingOperationAllowed()
  {
    return _getCurrentStateChangingOperation() == null;
  }

  /*
   * getCalculatedPropertyValues
   * 
   * Used to create an intermediate list of old values so that getCalculatedChanges can be used properly.
   * The order that these properties are inserted must not change in the future, as getCalculatedChanges
   * dequeues them in a very specific order.
   */
  protected Queue<Object> getCalculatedPropertyValues()
  {
    Queue<Object> oldValues = new LinkedList<Object>();
    oldValues.add(canDownload());
    oldValues.add(canArchive());
    oldValues.add(canUpdate());
    return oldValues;
  }

  /*
   * getCalculatedChanges
   * 
   * Compares the current values with the values provided and generates a list of changes between the two.
   * The property changes are automatically dispatched by the accessors directly, as they cause changes.
   * However, many properties are often changed by other properties, including the accessibility properties like
   * canDownload, canUpdate and canArchive.
   */
  protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> oldValues)
  {
    // Each flag is re-evaluated now, and only flags whose value differs produce a change, so an
    // unaffected item yields an empty list. A queue with fewer than three entries throws
    // IllegalArgumentException.
    List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();

    // First check canDownload
    if (oldValues.peek() == null)
    {
      throw new IllegalArgumentException("The provided oldValues appears to be malformed");
    }
    Object old = oldValues.remove();
    if (((Boolean) old).booleanValue() != canDownload())
    {
      list.add(new PropertyChange<T>(this, "canDownload", old, canDownload()));
    }

    // Then check canArchive
    if (oldValues.peek() == null)
    {
      throw new IllegalArgumentException("The provided oldValues appears to be malformed");
    }
    old = oldValues.remove();
    if (((Boolean) old).booleanValue() != canArchive())
    {
      list.add(new PropertyChange<T>(this, "canArchive", old, canArchive()));
    }

    // Then check canUpdate
    if (oldValues.peek() == null)
    {
      throw new IllegalArgumentException("The provided oldValues appears to be malformed");
    }
    old = oldValues.remove();
    if (((Boolean) old).booleanValue() != canUpdate())
    {
      list.add(new PropertyChange<T>(this, "canUpdate", old, canUpdate()));
    }

    return list;
  }

  /**
   * Null falls back to false for the Boolean helper and to -1 for the number helpers, matching the
   * -1 "none" used by the version fields.
   */
  protected boolean safeAssign(Boolean b)
  {
    return b != null ? b.booleanValue() : false;
  }

  protected int safeAssign(Integer i)
  {
    return i != null ? i.intValue() : -1;
  }

  protected long safeAssign(Long i)
  {
    return i != null ? i.longValue() : -1;
  }

  /**
   * Identity comparison: only the exact ModificationKey object held now passes, and keys issued
   * before operationComplete replaced it fail.
   */
  public boolean validateKey(ModificationKey key)
  {
    _readLock.lock();
    try
    {
      return key == modificationKey;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  @SuppressWarnings(
  {
    "unchecked", "rawtypes"
  })
  private T getTyped()
  {
    return (T) this;
  }

  /**
   * Writes only when dirty. getAndSet claims the write so concurrent callers skip it, nothing is
   * written after unpersist, and a failed write clears the flag so a later call retries.
   */
  public void persist() throws SQLException
  {
    _readLock.lock();
    try
    {
      if (!_persisted.getAndSet(true))
      {
        if (!_unpersisted.get())
        {
          try
          {
            getInternalDao().createOrUpdate(getTyped());
          }
          catch (SQLException e)
          {
            _persisted.set(false);
            throw e;
          }
        }
      }
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public void unpersist() throws SQLException
  {
    _writeLock.lock();
    try
    {
      if (!_unpersisted.getAndSet(true))
      {
        // Deletes the row at most once; setting _persisted makes later persist calls stop at their
        // first check.
        getInternalDao().delete(getTyped());
        _persisted.set(true);
      }
    }
    finally
    {
      _writeLock.unlock();
    }
  }
}
