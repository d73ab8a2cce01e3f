/*
 * Two engagement kinds whose toString returns a label such as "auto-start" rather than the
 * constant name.
 */
package com.prilano.marketing.analytics;

public enum EngagementType {
  USER_INITIATED("user initiated"),
  AUTO_STARTED("auto-start");

  private String _name;

  EngagementType(String name){
    this._name = name;
  }

  @Override
  public String toString(){
    return this._name;
  }
}
