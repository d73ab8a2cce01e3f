/*
 * Keeps a play state and a volume for a playable content item without driving any media itself.
 * play, pause and reset change state only when the move applies, tell the single listener with the
 * wrapped content, and return whether anything changed.
 */
package com.prilano.marketing.content.delegates;

import com.prilano.marketing.content.IPlayableContent;

public class ContentPlayDelegate implements IPlayable {

    private final IPlayableContent _playable;

    private OnPlayStateChangedListener _listener;
    /**
     * Starts at RESET, so the first play() returns true.
     */
    private PlayState _state = PlayState.RESET;
    private float _volume = 1;

    public ContentPlayDelegate(final IPlayableContent playable) {
        _playable = playable;
    }

    @Override
    public boolean play() {
        boolean wasStopped = false;

        // Both RESET and PAUSED move to PLAYING; play() while already playing returns false and
        // tells no one.
        if (_state != PlayState.PLAYING) {
            _state = PlayState.PLAYING;
            // Only one listener is kept; setting another replaces it, and null turns notifications
            // off.
            if (_listener != null) {
                _listener.onPlayStateChange(_playable, PlayState.PLAYING);
            }
            wasStopped = true;
        }

        return wasStopped;
    }

    @Override
    public boolean pause() {
        boolean wasStopped = false;

        // Only PLAYING can pause, so pause() from RESET or PAUSED returns false.
        if (_state == PlayState.PLAYING) {
            _state = PlayState.PAUSED;
            if (_listener != null) {
                _listener.onPlayStateChange(_playable, PlayState.PAUSED);
            }
            wasStopped = true;
        }

        return wasStopped;
    }

    @Override
    public void release() {
        if (_state == PlayState.PLAYING) {

        }
    }

    @Override
    public boolean reset() {
        boolean wasReset = false;

        if (_state != PlayState.RESET) {
            _state = PlayState.RESET;
            if (_listener != null) {
                _listener.onPlayStateChange(_playable, PlayState.RESET);
            }
            wasReset = true;
        }

        return wasReset;
    }

    @Override
    public PlayState getPlayState() {
        return _state;
    }

    @Override
    public void setOnPlayStateChangedListener(OnPlayStateChangedListener onPlayStateChangedListener) {
        _listener = onPlayStateChangedListener;
    }

    @Override
    public boolean changeVolume(final float volume) {
        boolean hasChanged = false;

        // The range is checked before the comparison. Example: from 1, changeVolume(0.5) returns
        // true, a second 0.5 returns false, and -0.1 throws.
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Volume must fall within the range of 0 and 1 inclusive.");
        }

        if (_volume != volume) {
            _volume = volume;
            hasChanged = true;
        }

        return hasChanged;
    }

    @Override
    public float getVolume() {
        return _volume;
    }
}
