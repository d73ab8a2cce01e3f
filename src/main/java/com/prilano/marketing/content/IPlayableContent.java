package com.prilano.marketing.content;

import com.prilano.marketing.content.delegates.IPlayable;

/**
 * Playable content.<br>
 * The delegate manages the playing states/actions of the root span (the container).
 */
public interface IPlayableContent {

    /**
     * Returns the delegate in charge of the container's playable state/actions.
     *
     * @return The delegate
     */
    IPlayable getPlayDelegate();
}
