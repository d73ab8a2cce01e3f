/*
 * Tracks which overlays are active in a folio and makes sure each one gets a stop event. Start and
 * stop events are routed by overlay type to a per-type monitor, while hyperlinks, which have no
 * stop of their own, are cached here. A stop flush runs when the reader moves to another stack
 * (or, in horizontal layouts, to another screen), when the folio activity finishes, or when the
 * app closes. The flush sends the cached hyperlinks and the slideshow, scrollable frame, web,
 * image sequence and audio monitors' pending stops through the handler. initWithHandler must run
 * first, since it creates the cache and every monitor.
 */
package com.prilano.marketing.analytics;

import com.prilano.marketing.analytics.overlays.monitors.AudioOverlayMonitor;
import com.prilano.marketing.analytics.overlays.monitors.OverlayStopMonitor;
import com.prilano.marketing.analytics.overlays.monitors.VideoOverlayMonitor;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.signal.Signal;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsOverlayTrackingMonitor {

  /**
   * Hyperlink start events waiting for a stop. They are added by monitorOverlayStarted and emptied
   * by dispatchOverlayStoppedEvents.
   */
  private List<TrackEvent> _startOnlyOverlayEvents;
  private OverlayStopMonitor _slideshowMonitor;
  private VideoOverlayMonitor _videoMonitor;
  private OverlayStopMonitor _scrollableFrameMonitor;
  private OverlayStopMonitor _webMonitor;
  private OverlayStopMonitor _imageSequenceMonitor;
  /**
   * Declared with the base type but assigned an AudioOverlayMonitor in initWithHandler.
   */
  private OverlayStopMonitor _audioMonitor;
  private Signal.Handler<TrackEvent> _handler = null;
  /**
   * Folio, stack and screen last seen. It starts empty and is replaced on app close or folio
   * finish, so the next event seeds it again.
   */
  private FolioPosition _currentPosition = new FolioPosition();

  @Inject
  public AnalyticsOverlayTrackingMonitor() {}

  /**
   * Creates the cache and one monitor per overlay type, all sharing one handler. Only the first
   * call has effect: once _handler is set, later calls are ignored, even if they pass a different
   * handler.
   */
  public void initWithHandler(Signal.Handler<TrackEvent> handler) {
    if(_handler==null){
      _handler = handler;
      _startOnlyOverlayEvents = new LinkedList<TrackEvent>();
      _slideshowMonitor = new OverlayStopMonitor(handler);
      _videoMonitor = new VideoOverlayMonitor(handler);
      _scrollableFrameMonitor = new OverlayStopMonitor(handler);
      _webMonitor = new OverlayStopMonitor(handler);
      _imageSequenceMonitor = new OverlayStopMonitor(handler);
      _audioMonitor = new AudioOverlayMonitor(handler);
    }
  }
  public VideoOverlayMonitor getVideoOverlayMonitor() {
    return _videoMonitor;
  }

  public void monitorOverlayStarted(TrackEvent event) {
    // Seeds the position from the first started overlay if no content view has set it yet.
    _currentPosition.setPositionIfNeeded(event);
    switch(event.overlayType) {
      case HYPERLINK: //Hyperlinks are "start only" events - their stop is sent when the view changes
        _startOnlyOverlayEvents.add(event);// Cache event
        break;
      case VIDEO:
        _videoMonitor.monitorOverlayStarted(event);
        break;
      case SLIDESHOW:
        _slideshowMonitor.monitorOverlayStarted(event);
        break;
      case SCROLLABLE_FRAME:
        _scrollableFrameMonitor.monitorOverlayStarted(event);
        break;
      case WEBVIEW:
        _webMonitor.monitorOverlayStarted(event);
        break;
      case IMAGE_SEQUENCE:
        _imageSequenceMonitor.monitorOverlayStarted(event);
        break;
      case AUDIO:
        _audioMonitor.monitorOverlayStarted(event);
        break;
      // Overlay types without a monitor are ignored.
      default:
        break;
    }
  }

  public void monitorOverlayStopped(TrackEvent event) {
    // Hyperlinks have no case here; their stop only comes from dispatchOverlayStoppedEvents.
    switch(event.overlayType) {
      case VIDEO:
        _videoMonitor.monitorOverlayStopped(event);
        break;
      case SLIDESHOW:
        _slideshowMonitor.monitorOverlayStopped(event);
        break;
      case SCROLLABLE_FRAME:
        _scrollableFrameMonitor.monitorOverlayStopped(event);
        break;
      case WEBVIEW:
        _webMonitor.monitorOverlayStopped(event);
        break;
      case IMAGE_SEQUENCE:
        _imageSequenceMonitor.monitorOverlayStopped(event);
        break;
      case AUDIO:
        _audioMonitor.monitorOverlayStopped(event);
        break;
      default:
        break;
    }
  }

  public void monitorContentView(TrackEvent event) {
    // A change of folio or stack always flushes stops. Example: with the same folio and stack,
    // moving from screen A to screen B dispatches only when the layout is HORIZONTAL. An empty
    // position compares against null ids, so the first view after a reset always dispatches.
    boolean shouldDispatch = !_currentPosition.isSameStackAs(event);
    if(!shouldDispatch && event.folioLayoutType == LayoutType.HORIZONTAL){
      shouldDispatch = !_currentPosition.isSameScreenAs(event);
    }
    if(shouldDispatch){
      dispatchOverlayStoppedEvents(event);
      // The position moves only after the flush, so the new view becomes the reference for the
      // next comparison.
      _currentPosition.setPositionFrom(event);
    }
  }

  public void monitorAppClose(TrackEvent event) {
    dispatchOverlayStoppedEvents(event);
    // A fresh position lets the next started overlay or content view seed it again.
    _currentPosition = new FolioPosition();

  }

  public void monitorFolioActivityIsFinishing(TrackEvent event){
    dispatchOverlayStoppedEvents(event);
    _currentPosition = new FolioPosition();
  }

  private void dispatchOverlayStoppedEvents(final TrackEvent triggerEvent){

    // Each cached hyperlink event is reused as its own stop. Its types are replaced by
    // FOLIO_OVERLAY_STOP alone, and it takes the trigger event's network and orientation.
    for(TrackEvent cachedTrackEvent : _startOnlyOverlayEvents){
      //Fire the stop event
      cachedTrackEvent.eventTypes.clear();
      cachedTrackEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);
      AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(cachedTrackEvent, triggerEvent); //pass in the trigger event's orientation & network status
      _handler.onDispatch(cachedTrackEvent);
    }
    // Clearing afterwards means each hyperlink stop fires once.
    _startOnlyOverlayEvents.clear();

    // Each listed per-type monitor then flushes its own pending stops for the same trigger.
    _slideshowMonitor.dispatchOverlayStoppedEvents(triggerEvent);
    _scrollableFrameMonitor.dispatchOverlayStoppedEvents(triggerEvent);
    _webMonitor.dispatchOverlayStoppedEvents(triggerEvent);
    _imageSequenceMonitor.dispatchOverlayStoppedEvents(triggerEvent);
    _audioMonitor.dispatchOverlayStoppedEvents(triggerEvent);

  }

  public boolean isOverlayMonitored(TrackEvent event) {
    // Hyperlinks and unlisted types fall through and return false.
    boolean result = false;
    switch (event.overlayType) {
      case VIDEO:
        result = _videoMonitor.isOverlayMonitored(event.overlayName);
        break;
      case SLIDESHOW:
        result = _slideshowMonitor.isOverlayMonitored(event.overlayName);
        break;
      case SCROLLABLE_FRAME:
        result = _scrollableFrameMonitor.isOverlayMonitored(event.overlayName);
        break;
      case WEBVIEW:
        result = _webMonitor.isOverlayMonitored(event.overlayName);
        break;
      case IMAGE_SEQUENCE:
        result = _imageSequenceMonitor.isOverlayMonitored(event.overlayName);
        break;
      case AUDIO:
        result = _audioMonitor.isOverlayMonitored(event.overlayName);
        break;
    }
    return result;
  }
  
  public boolean shouldSendOverlayStop(TrackEvent event) {
    // Defaults to true, so types without a monitor, such as hyperlinks, always have their stop
    // sent.
    boolean result = true;
    switch (event.overlayType) {
      case VIDEO:
        result = _videoMonitor.shouldSendOverlayStop(event.overlayName);
        break;
      case SLIDESHOW:
        result = _slideshowMonitor.shouldSendOverlayStop(event.overlayName);
        break;
      case SCROLLABLE_FRAME:
        result = _scrollableFrameMonitor.shouldSendOverlayStop(event.overlayName);
        break;
      case WEBVIEW:
        result = _webMonitor.shouldSendOverlayStop(event.overlayName);
        break;
      case IMAGE_SEQUENCE:
        result = _imageSequenceMonitor.shouldSendOverlayStop(event.overlayName);
        break;
      case AUDIO:
        result = _audioMonitor.shouldSendOverlayStop(event.overlayName);
        break;
    }
    return result;
  }

  public EngagementType getEngagementTypeOfTriggeringOverlay(TrackEvent event) {
    switch (event.triggeringOverlayType) {
      case HYPERLINK:
        // A hyperlink counts as the trigger only while it is still cached, matched by overlay name
        // against triggeringOverlayId. After a flush it is not found and the method returns null.
        for(TrackEvent cachedTrackEvent : _startOnlyOverlayEvents) {
          if(cachedTrackEvent.overlayName != null && cachedTrackEvent.overlayName.equals(event.triggeringOverlayId)) {
            return EngagementType.USER_INITIATED; // hyperlinks are always user initiated
          }
        }
        break;
      case VIDEO:
        return _videoMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
      case SLIDESHOW:
        return _slideshowMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
      case SCROLLABLE_FRAME:
        return _scrollableFrameMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
      case WEBVIEW:
        return _webMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
      case IMAGE_SEQUENCE:
        return _imageSequenceMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
      case AUDIO:
        return _audioMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
      default:
        break;
    }

    // Null means no engagement type is known for the triggering overlay.
    return null;
  }

  /**
   * Current reading position, used to decide when a content view should flush stop events.
   */
  private class FolioPosition{
    private String folioFulfillmentId;
    private String stackId;
    private String screenId;

    public boolean isSameStackAs(TrackEvent other){
      // Calls equals on the event's ids, so those ids must be non-null. This position's ids may be
      // null, and then they never match.
      return other.folioFulfillmentId.equals(this.folioFulfillmentId) && other.stackId.equals(this.stackId);
    }

    public boolean isSameScreenAs(TrackEvent other){
      // A screen match also requires the same stack.
      return other.screenId.equals(this.screenId) && this.isSameStackAs(other);
    }

    public void setPositionFrom(TrackEvent other){
      this.folioFulfillmentId = other.folioFulfillmentId;
      this.stackId = other.stackId;
      this.screenId = other.screenId;
    }

    public void setPositionIfNeeded(TrackEvent other){
      // Only an empty position, judged by its folio id, is filled.
      if(folioFulfillmentId == null){
        setPositionFrom(other);
      }
    }
  }

}
