package com.prilano.marketing.content.delegates;

import com.prilano.marketing.content.IContent;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.signal.Signal;

/**
 * Callbacks for content moving relative to the visible window, plus focus, ready state and
 * visibility blockers.
 */
public interface IContentLifecycle {

    /**
     * Order matters: delegates compare ordinals, with EXIT_FAR < OUTSIDE < FAR < NEAR < IN_VIEW.
     * Reordering changes their load and unload decisions.
     */
    enum LifecycleState {
        /**
         * In the default delegate, this clears the load priority and every ready-to-display
         * handler.
         */
        EXIT_FAR,
        OUTSIDE,
        FAR,
        NEAR,
        /**
         * Uses sub-priority 0 in the default delegate.
         */
        IN_VIEW
    }

    /**
     * In the default delegate, any change, including a return to NONE, dispatches the
     * ready-to-display signal.
     */
    enum ReadyState {
        /**
         * Initial value in the default delegate.
         */
        NONE,
        PARTIAL,
        FULL
    }

    /**
     * Called when the content is far from the window location
     */
    void onFar(int subPriority, WindowLocation location);

    /**
     * Called when the content is near the window location
     */
    void onNear(int subPriority, WindowLocation location);

    /**
     * Called when the content is in view
     */
    void onInView();

    /**
     * Called when the content is outside the viewing area
     */
    void onOutside();

    /**
     * Called when the content has fallen out of the load priority window and its resources can be released
     */
    void onExitFar();

    /**
     * Called when a visual representation of the content has gained focus
     */
    void onFocus();

    /**
     * Called when a visual representation of the content has lost focus
     */
    void onUnfocus();

    /**
     * Get the lifecycle state of the content
     */
    LifecycleState getLifecycleState();

    /**
     * Returns true if the content has gained focus and has not lost it since
     */
    boolean isFocused();

    /**
     * Set the ready state of the content
     * If the new readyState is different from the current ready state, the ready-to-display signal is dispatched with the content
     *
     * @param readyState is the new state of the content
     */
    void setReadyState(ReadyState readyState);

    /**
     * Get the ready state of the content
     *
     * @return the ready state of the content
     */
    ReadyState getReadyState();

    /**
     * Add a blocker to the visibility of the content using an object tag
     * Blockers prevent the content from becoming visible
     * There can be more than a single blocker
     *
     * @param blocker the object whose scope blocks the visibility
     * @return true if the blocker was added and it is the only blocker, making the content invisible
     */
    boolean addVisibilityBlocker(Object blocker);

    /**
     * Remove a visibility blocker
     * The content becomes visible once no blockers remain
     *
     * @param blocker the object whose scope blocks the visibility
     * @return true if the blocker was removed and no blockers remain, making the content visible
     */
    boolean removeVisibilityBlocker(Object blocker);

    /**
     * Add a listener to get called when the content is ready to display
     *
     * @param handler the listener called when the content is completely ready
     */
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    /**
     * Remove a listener to stop it from receiving callbacks when the content is completely ready
     *
     * @param handler the listener called when the content is completely ready
     */
    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

    /**
     * Get a signal that triggers when the content visibility changes
     *
     * @return a signal that triggers when the content visibility changes
     */
    Signal<Integer> getChangingVisibilitySignal();
}
