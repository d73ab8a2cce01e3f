/*
 * Network states whose toString returns lower-case text, online or offline, instead of the
 * constant name.
 */
package com.prilano.marketing.analytics;

/**
 * Support Android network status values
 */
public enum NetworkStatus {

  ONLINE ("online"),
  OFFLINE ("offline");

  String _status;

  private NetworkStatus(String status) {
    this._status = status;
  }

  @Override
  public String toString(){
    return _status;
  }
}
