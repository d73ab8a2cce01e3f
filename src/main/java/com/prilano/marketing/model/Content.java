/*
 * Contract for stored content that owns operations and exposes a local storage id and a download
 * size.
 */
package com.prilano.marketing.model;

import com.prilano.marketing.library.operation.OperationOwner;
import com.prilano.marketing.persistence.Persistable;

public interface Content<T> extends OperationOwner, Persistable
{
  public String getLocalStorageId();
  public long getDownloadSize();
}
