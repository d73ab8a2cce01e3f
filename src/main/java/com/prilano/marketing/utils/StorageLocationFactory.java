/*
 * Singleton factory around the two StorageLocation constructors, which are package-private. The
 * File variant catches IOException from volume-id or .nomedia setup and returns null instead.
 */
package com.prilano.marketing.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Can take a {@link java.io.File} and make a {@link StorageLocation}.
 *
 * @see StorageLocation
 */
@Singleton
public class StorageLocationFactory
{

   @Inject
   public StorageLocationFactory()
   {
   }
   
   StorageLocation createStorageLocation( final File loc_ )
   {
      StorageLocation toRet = null;
      try {
          
         toRet = new StorageLocation( loc_ );
      }
      catch ( final IOException e ) {
      }
      // Callers must check for null, which signals that directory setup failed.
      return toRet;
   }

   StorageLocation createStorageLocation( final String idFromDb, final long spaceFromDb )
   {
      return new StorageLocation( idFromDb, spaceFromDb );
   }

}
