package com.prilano.marketing.content.delegates;

import com.prilano.marketing.content.IPlayableContent;

/**
 * The boolean results report whether a transition happened, so repeated calls return false.
 */
public interface IPlayable {

    /**
     * RESET is the starting state in ContentPlayDelegate, and pause is refused from it.
     */
    enum PlayState {
        RESET,
        PLAYING,
        PAUSED
    }

    interface OnPlayStateChangedListener {
        /**
         * In ContentPlayDelegate, this is called after the state has changed and receives the new
         * state. It is not called for a no-op.
         */
        void onPlayStateChange(IPlayableContent content, PlayState state);
    }

    /**
     * Notifies the media object to start playing
     *
     * @return true if the media has transitioned to begin its playback, false if it's already playing
     */
    boolean play();

    /**
     * Notifies the media object to pause
     *
     * @return true if the media has transitioned to begin its pause, false if it's not playing
     */
    boolean pause();

    /**
     * Notifies the media object to release
     */
    void release();

    /**
     * Notifies the media object to reset its playback position to the beginning
     *
     * @return true if the media has transitioned to begin its reset, false if the playback position is already at the beginning
     */
    boolean reset();

    /**
     * Get a IPlayable.PlayState enum that represents the play state of the media object
     */
    PlayState getPlayState();

    /**
     * Attaches a listener to the IPlayable, triggered when changing play state
     *
     * @param onPlayStateChangedListener the listener to notify of play state changes
     */
    void setOnPlayStateChangedListener(OnPlayStateChangedListener onPlayStateChangedListener);

    /**
     * Changes the volume of the media
     *
     * @param volume a float from the range of 0 (mute) to 1 (max)
     * @return true if the media's volume was changed, false if the media's volume was already the specified input volume
     */
    boolean changeVolume(float volume);

    /**
     * Get the volume of the media
     *
     * @return a float from the range of 0 (mute) to 1 (max)
     */
    float getVolume();
}
