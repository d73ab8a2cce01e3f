/*
 * Holds playback state for one video overlay: seek position and playing flag behind the inherited
 * read/write lock, a finished seek time, and a tracker built from the overlay and article. Each
 * setter updates its value under the write lock. With DispatchChange.YES it then dispatches the
 * given player on the matching signal after releasing the lock.
 */
package com.prilano.marketing.folioview.model;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.overlays.VideoOverlayTracker;
import com.prilano.marketing.content.overlays.CustomVideoView;
import com.prilano.marketing.foliomodel.VideoOverlay;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.signal.SignalFactory;

public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay> {

    private int _seekTime = 0;
    private boolean _isPlaying = false;
    /**
     * Starts at -1 until setFinishedSeekTime is called.
     */
    private int _finishedPlayingSeekTime = -1;

    private VideoOverlayTracker _tracker;
    /**
     * These initializers run after the super constructor has injected _signalFactory, so the
     * factory is already set when they call it.
     */
    private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
    private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();

    public VideoOverlayViewModel(VideoOverlay videoOverlay, Article article) {
        super(videoOverlay, article);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _tracker = new VideoOverlayTracker(videoOverlay, article);
    }

    public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() { return _seekTimeChangedSignal; }

    public void setSeekTime(int seekTime, CustomVideoView player, DispatchChange dispatchChange) {
        _writeLock.lock();
        try { _seekTime = seekTime; }
        finally { _writeLock.unlock(); }
        // Dispatch happens after unlock, so listeners run without this write lock held.
        if (dispatchChange == ContentViewModel.DispatchChange.YES) {
            _seekTimeChangedSignal.dispatch(player);
        }
    }

    public int getSeekTime() {
        _readLock.lock();
        try { return _seekTime; }
        finally { _readLock.unlock(); }
    }

    public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() { return _isPlayingChangedSignal; }

    public void setPlaying(boolean isPlaying, Object player, DispatchChange dispatchChange) {
        _writeLock.lock();
        try { _isPlaying = isPlaying; }
        finally { _writeLock.unlock(); }
        if (dispatchChange == ContentViewModel.DispatchChange.YES) {
            _isPlayingChangedSignal.dispatch(player);
        }
    }

    public boolean isPlaying() {
        _readLock.lock();
        try { return _isPlaying; }
        finally { _readLock.unlock(); }
    }

    public void setFinishedSeekTime(int finishedPlayingSeekTime) {
        _finishedPlayingSeekTime = finishedPlayingSeekTime;
    }

    public int getFinishedSeekTime() { return _finishedPlayingSeekTime; }

    /**
     * Clears position and playing state under one write lock, so a reader never sees one reset
     * without the other. It dispatches no signal and leaves the finished seek time unchanged.
     */
    public void reset() {
        _writeLock.lock();
        try {
            _isPlaying = false;
            _seekTime = 0;
        }
        finally { _writeLock.unlock(); }
    }

    public VideoOverlayTracker getTracker() {
        return _tracker;
    }

}
