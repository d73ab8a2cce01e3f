package com.prilano.marketing.model;

import com.prilano.marketing.signal.collection.SignalingMap;

/**
 * Content that groups folio parts (a folio, a section), keyed by the parts' ids.
 */
public interface PartGroup<T> extends Content<T>
{
  public SignalingMap<String, FolioPart<?>> getPartsMap();
}
