/*
 * Represents a storage directory tagged with a volume id that persists on that volume. The File
 * constructor injects its dependencies and creates the directory. For a directory other than
 * getExternalFilesDir(null), it reads the id from a .volumeid file there or writes a new random
 * UUID, then makes sure a .nomedia file exists. For that external files directory itself, the id
 * is "internal". The second constructor rebuilds a location from an id and size read from a
 * database, with no file. Equality and hashing combine the file and the volume id.
 */
package com.prilano.marketing.utils;

import com.google.common.base.Charsets;
import com.google.common.base.Objects;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Represents a path on the storage, identified by a volume id.
 *
 * @see StorageLocationFactory
 */
public class StorageLocation {

   @Inject StorageUtils _storageUtils;
   @Inject FileUtils _fileUtils;

   private final File _file;
   private final boolean _isInternal;
   private String _volumeId = null;
   private Long _totalBytes = null;
   
   StorageLocation( final File file_ ) throws IOException {
      // Injection has to come first because _fileUtils is used below.
      MainApplication.getApplication().getApplicationGraph().inject( this );

      if ( file_ == null ) {
         throw new NullPointerException( "file must not be null" );
      }
      _file = file_;
      _isInternal = _file.equals( MainApplication.getAppContext().getExternalFilesDir( null ) );
      _fileUtils.ensureDirExists( _file );

      // First Check to make sure we can get a volume id
      if ( !_isInternal ) {
         final File volumeIdFile = _fileUtils.createFile( _file, ".volumeid" );
         boolean foundVolumeId = volumeIdFile.exists();

         if ( foundVolumeId ) {
            try {
               final String uuidAsString =
                  _fileUtils.readFirstLine( volumeIdFile, Charsets.UTF_8 );
               // An empty .volumeid file yields null and is treated as missing, so a fresh UUID
               // overwrites it.
               if ( uuidAsString == null ) {
                  foundVolumeId = false;
               }
               else {
                  _volumeId = uuidAsString;
               }
            }
            catch ( final IOException e1 ) {
               DpsLog.e( DpsLogCategory.UTILS, "Can't read volume id file" );
               foundVolumeId = false;
            }
         }
         if ( !foundVolumeId ) {
            final String volIdStr = UUID.randomUUID().toString();
            try {
               _fileUtils.write( volIdStr.getBytes( Charsets.UTF_8 ), volumeIdFile );
               _volumeId = volIdStr;
            }
            catch ( final IOException e ) {
               DpsLog.e( DpsLogCategory.UTILS, "Can't write .volumeid file" );
               // Write failures are logged and rethrown, so no location is built without a
               // persisted id.
               throw e;
            }
         }

         final File nomediaFile = _fileUtils.createFile( _file, ".nomedia" );
         if ( !nomediaFile.exists() ) {
            try {
               _fileUtils.touch( nomediaFile );
            }
            catch ( final IOException e ) {
               DpsLog.e( DpsLogCategory.UTILS, "Can't write .nomedia file" );
               throw e;
            }
         }
      }
      else {
         _volumeId = "internal";
      }
   }

   /**
    * A location built this way has a null file, so getFreeBytes returns 0 and getTotalBytes
    * returns the stored size.
    */
   StorageLocation( final String idFromDb, final long spaceFromDb ) {
      MainApplication.getApplication().getApplicationGraph().inject( this );
      _volumeId = idFromDb;
      _totalBytes = spaceFromDb;

      _isInternal = false;
      _file = null;
   }

   public boolean canWrite() {
      return _fileUtils.canWriteCompat( _file );
   }

   public String getVolumeId() {
      return _volumeId;
   }

   public long getTotalBytes() {
      if ( _totalBytes == null ) {
         // Computed on first call and cached afterwards. Without a file the value is 0.
         _totalBytes = ( _file == null ) ? 0 : _file.getTotalSpace();
      }
      return _totalBytes;
   }

   public long getFreeBytes() {
      // Not cached, so each call reflects the current usable space.
      return ( _file == null ) ? 0 : _file.getUsableSpace();
   }

   public File getFile() {
      return _file;
   }

   public boolean isInternal() {
      return _isInternal;
   }

   @Override public int hashCode() {
      return Objects.hashCode( _file, _volumeId );
   }

   @Override public boolean equals( final Object obj ) {
      boolean toRet = false;
      if ( obj instanceof StorageLocation ) {
         final StorageLocation rhs = (StorageLocation) obj;
         // Two database-built locations with the same id compare equal, since both files are null.
         toRet = Objects.equal( _file, rhs._file ) && Objects.equal( _volumeId, rhs._volumeId );
      }
      return toRet;
   }

   @Override public String toString() {
      return com.google.common.base.MoreObjects.toStringHelper( this )
         .add( "file", _file )
         .add( "volumedId", _volumeId )
         .toString();
   }

}
