// Stand-in for the measurement SDK (not served anywhere): it keeps the variables it is given and,
// on each track or trackLink, records them as one hit in the log (tag "ADMS_Measurement"), so a
// run can read what was tracked. It sends nothing.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class ADMS_Measurement {

  private static ADMS_Measurement _instance;

  private final Map<String, String> _vars = new TreeMap<String, String>();

  public static synchronized ADMS_Measurement sharedInstance(Context context) {
    if (_instance == null) {
      _instance = new ADMS_Measurement();
    }
    return _instance;
  }

  public void configureMeasurement(String reportSuiteIds, String trackingServer) {
    set("rsid", reportSuiteIds);
    set("server", trackingServer);
  }

  public void setVisitorID(String visitorId) { set("vid", visitorId); }

  public void setCharSet(String charSet) { set("charSet", charSet); }

  public void setCurrencyCode(String currencyCode) { set("currencyCode", currencyCode); }

  public void setOfflineTrackingEnabled(boolean enabled) { set("offline", String.valueOf(enabled)); }

  public void setAppState(String state) { set("appState", state); }

  public void setEvents(String events) { set("events", events); }

  public void setProducts(String products) { set("products", products); }

  public void setEvar(int number, String value) { set("eVar" + number, value); }

  public void setProp(int number, String value) { set("prop" + number, value); }

  public void startActivity(Activity activity) { Log.i("ADMS_Measurement", "startActivity " + activity.getLocalClassName()); }

  public void stopActivity() { Log.i("ADMS_Measurement", "stopActivity"); }

  public synchronized void track() { Log.i("ADMS_Measurement", "track " + _vars); }

  /**
   * The url, type and name go only into the log line; unlike the real library, which sends the
   * variable overrides and context data with the link hit, these two arguments are ignored here.
   */
  public synchronized void trackLink(String url, String type, String name, Hashtable<String, Object> variableOverrides, Hashtable<String, Object> contextData) {
    Log.i("ADMS_Measurement", "trackLink url=" + url + " type=" + type + " name=" + name + " " + _vars);
  }

  private synchronized void set(String key, String value) {
    if (value == null) {
      _vars.remove(key);
    } else {
      _vars.put(key, value);
    }
  }
}
