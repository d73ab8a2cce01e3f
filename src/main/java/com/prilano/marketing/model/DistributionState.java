/*
 * Distribution states, each with a lowercase string form that toString returns and fromString maps
 * back case-insensitively.
 */
package com.prilano.marketing.model;

public enum DistributionState
{
  DISABLED("disabled"), TEST("test"), PRODUCTION("production");

  private String _name;

  DistributionState(String name)
  {
    _name = name;
  }

  @Override
  public String toString()
  {
    return _name;
  }

  /**
   * Scans the values in turn; a null or unmatched string throws IllegalArgumentException rather
   * than returning null.
   */
  public static DistributionState fromString(String string)
  {
    if (string != null)
    {
      for (DistributionState distributionState : DistributionState.values())
      {
        if (string.equalsIgnoreCase(distributionState.toString()))
        {
          return distributionState;
        }
      }
    }
    throw new IllegalArgumentException("Unknown state");
  }
}
