/*
 * Thin wrapper that forwards each call unchanged to the ADMS_Measurement tracker obtained through
 * sharedInstance for the given context. It adds no state or checks of its own, so the order and
 * timing of calls is left entirely to its callers.
 */
package com.prilano.marketing.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;

public class CustomAppMeasurement {

  final private ADMS_Measurement _tracker;

  public CustomAppMeasurement (Context context) {
    _tracker = ADMS_Measurement.sharedInstance(context);
  }

  public void startActivity(Activity activity) {
    _tracker.startActivity(activity);
  }

  public void stopActivity() {
    _tracker.stopActivity();
  }

  public void setProducts(String products) {
    _tracker.setProducts(products);
  }

  public void setAppState(String state) {
    _tracker.setAppState(state);
  }

  public void setEvents(String events) {
    _tracker.setEvents(events);
  }

  /**
   * ev and p are passed through as given; the wrapper does not check their range or whether data
   * is null.
   */
  public void setEvar(int ev, String data) {
    _tracker.setEvar(ev, data);
  }

  public void setProp(int p, String data) {
    _tracker.setProp(p, data);
  }

  public void setVisitorId(String vid){
      _tracker.setVisitorID(vid);
  }

  public void configureMeasurement(String rsids, String resourceUrl){
      _tracker.configureMeasurement(rsids, resourceUrl);
  }

  public void setCharSet(String cs){
      _tracker.setCharSet(cs);
  }

  public void setCurrencyCode(String cc){
      _tracker.setCurrencyCode(cc);
  }

  public void setOfflineTrackingEnabled(boolean set){
      _tracker.setOfflineTrackingEnabled(set);
  }

  public void track() {
    _tracker.track();
  }

  /**
   * Passes url, type, name and both hashtables to the tracker unchanged and in the same order.
   */
  public void trackLink (String url, String type, String name, Hashtable<String,Object> variableOverrides, Hashtable<String,Object> contextData) {
    _tracker.trackLink(url, type, name, variableOverrides, contextData);
  }

}
