package com.prilano.marketing.content;

import android.graphics.Rect;

/**
 * Used as a means to communicate scaling modifiers in a consistent manner, decoupling the specific
 * implementation onto which to delegate these parameters' usage.
 */
public interface IScalableContent {

    /**
     * Receives a scaling factor and viewport rectangle to be used in a particular fashion.
     * The received rect is read-only and the input value is not guaranteed to be constant.
     *
     * @param scalingFactor       The scale of the window
     * @param pageScalingFactor   The scale of the page
     * @param viewportWhenScaled  The rect defining the visibility
     * @param forcePropagation Whether to override optimizations to force it to apply parameters;
     *                            this applies to the case where the parameters have not been modified
     */
    void setScalingFactor(float scalingFactor, float pageScalingFactor, Rect viewportWhenScaled, boolean forcePropagation);

    /**
     * Updates only the viewport rect, without a scaling factor.
     * @param viewportWhenScaled Rect based on the scaled dimensions
     * @param forceVisiblityPropagation Whether to override optimizations to force it to apply parameters
     */
    void setViewportWhenScaled(Rect viewportWhenScaled, boolean forceVisiblityPropagation);
}
