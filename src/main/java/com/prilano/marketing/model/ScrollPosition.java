package com.prilano.marketing.model;

import java.io.Serializable;

/**
 * Where a folio (or an article) is scrolled to: the scroll offset in pixels, the first and last
 * visible chunk (article or page) and the one that has the focus. Stored as a BLOB, so it is
 * Serializable. The options ride along with a position and are not part of its value.
 */
public class ScrollPosition implements Serializable
{
  private static final long serialVersionUID = 1L;

  public enum ScrollPositionOptions
  {
    NONE, FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE
  }

  public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0, 0, 0);

  private final int _offset;
  private final int _firstIndex;
  private final int _lastIndex;
  private final int _focusIndex;
  private ScrollPositionOptions _options = ScrollPositionOptions.NONE;

  public ScrollPosition(int offset, int firstIndex, int lastIndex, int focusIndex)
  {
    _offset = offset;
    _firstIndex = firstIndex;
    _lastIndex = lastIndex;
    _focusIndex = focusIndex;
  }

  public int getOffset()
  {
    return _offset;
  }

  public int getFirstIndex()
  {
    return _firstIndex;
  }

  public int getLastIndex()
  {
    return _lastIndex;
  }

  public int getFocusIndex()
  {
    return _focusIndex;
  }

  public ScrollPositionOptions getOptions()
  {
    return _options;
  }

  public void setOptions(ScrollPositionOptions options)
  {
    _options = options;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ScrollPosition))
    {
      return false;
    }
    ScrollPosition other = (ScrollPosition) obj;
    return _offset == other._offset && _firstIndex == other._firstIndex && _lastIndex == other._lastIndex && _focusIndex == other._focusIndex;
  }

  @Override
  public int hashCode()
  {
    return ((_offset * 31 + _firstIndex) * 31 + _lastIndex) * 31 + _focusIndex;
  }

  @Override
  public String toString()
  {
    return "[ScrollPosition offset " + _offset + ", " + _firstIndex + "-" + _lastIndex + ", focus " + _focusIndex + "]";
  }
}
