package com.prilano.marketing.content;

import android.view.View;

import com.prilano.marketing.content.delegates.IContentLifecycle;

/**
 * Content managed via an <code>IContentLifecycle</code> reference.
 */
public interface IContent {

    /**
     * Returns the lifecycle manager in charge of this content.
     *
     * @return The manager
     */
    IContentLifecycle getLifecycleDelegate();

    /**
     * Returns the view linked to this content.
     *
     * @return The view
     */
    View getView();

    /**
     * Returns whether the layer type was accepted. Implementations may refuse, as CrossfadeView
     * does by always returning false.
     */
    boolean setLayerType(int layerType);

    /**
     * Returns the baseline memory usage to attribute to a loading state.
     *
     * @param state The lifecycle state
     * @return The estimated memory usage
     */
    int getMemoryEstimate(IContentLifecycle.LifecycleState state);
}
