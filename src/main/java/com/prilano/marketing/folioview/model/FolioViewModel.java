/*
 * Holds app-wide reading state: the current folio, its anchor scale, the orientation, the
 * fullscreen video overlay and a cache of per-overlay view models. Changing the folio removes the
 * old folio's scroll listeners and empties the overlay cache, then announces the switch on a
 * change signal. Scalar state is guarded by the instance monitor, while the overlay cache locks on
 * its own map.
 */
package com.prilano.marketing.folioview.model;

import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.VideoOverlay;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.ChangeSignalMessage;
import com.prilano.marketing.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewModel {

    private volatile Folio _currentFolio = null;
    private volatile float _currentFolioAnchorScale = 1.f;
    private volatile Orientation _currentOrientation = null;

    /**
     * HashMap keyed by Overlay equals and hashCode; emptied whenever a different folio is set.
     */
    private final Map<Overlay, ContentViewModel<?>> _currentOverlays = new HashMap<>();

    private VideoOverlayViewModel _fullscreenVideoOverlay = null;

    private SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal = null;

    private OverlayBindingActionService _bindingService;

    @Inject
    public FolioViewModel(OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        this._bindingService = bindingService;
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    /**
     * The binding service learns the new folio first, then old listeners and cached models are
     * dropped. The message is dispatched only after the field changes, so listeners that call
     * getCurrentFolio see the new value. Setting the same folio again skips cleanup and the
     * message but still resets the anchor scale to 1.
     */
    public synchronized void setCurrentFolio(Folio currentFolio) {
        _bindingService.setCurrentFolio(currentFolio);
        synchronized (_currentOverlays) {
            // Also skipped when no folio was set before, since there are no listeners to remove.
            if (_currentFolio != null && _currentFolio != currentFolio) {
                _currentFolio.getScrollPositionChangedSignal().removeAll();
                for (Article article : _currentFolio.getArticles()) {
                    article.getScrollPositionChangedSignal().removeAll();
                }
                _currentOverlays.clear();
            }
        }
        ChangeSignalMessage<Folio> message = null;
        if (_currentFolio != currentFolio)
            message = new ChangeSignalMessage<>(_currentFolio, currentFolio, this);
        _currentFolio = currentFolio;
        _currentFolioAnchorScale = 1.f;
        if (message != null)
            _currentFolioChangedSignal.dispatch(message);
    }

    public synchronized Folio getCurrentFolio() { return _currentFolio; }

    public synchronized void setCurrentFolioAnchorScale(float currentFolioAnchorScale) { _currentFolioAnchorScale = currentFolioAnchorScale; }
    public synchronized float getCurrentFolioAnchorScale() { return _currentFolioAnchorScale; }

    public synchronized void setCurrentOrientation(Orientation orientation) { this._currentOrientation = orientation; }
    public synchronized Orientation getCurrentOrientation() { return _currentOrientation; }

    /**
     * Only a VideoOverlay gets a model. It is created with the given article on the first call and
     * cached, so later calls return that object even with a different article. Other overlay types
     * return null.
     */
    public ContentViewModel<?> getOverlay(Overlay overlay, Article article) {
        synchronized (_currentOverlays) {
            ContentViewModel<?> overlayModel = _currentOverlays.get(overlay);

            if (overlayModel == null) {

                if (overlay instanceof VideoOverlay) {
                    VideoOverlay videoOverlay = (VideoOverlay)overlay;
                    overlayModel = new VideoOverlayViewModel(videoOverlay, article);
                    _currentOverlays.put(overlay, overlayModel);
                }

            }

            return overlayModel;
        }
    }

    public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel model) {
        _fullscreenVideoOverlay = model;
    }

    public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
        return _fullscreenVideoOverlay;
    }

    /**
     * Needs a current folio; reads it without the instance lock, relying on the volatile field.
     */
    public SupportedOrientations getOrientationToRequest() {
        return _currentFolio.getSupportedOrientations();
    }

    public SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
        return _currentFolioChangedSignal;
    }

}
