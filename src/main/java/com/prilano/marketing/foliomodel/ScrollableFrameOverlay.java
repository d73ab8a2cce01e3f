/*
 * Bindable overlay whose children, kept per orientation, sit inside scrollable bounds, with flags
 * choosing the scroll axes and whether indicators show.
 */
package com.prilano.marketing.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that can be scrolled.
 */
public class ScrollableFrameOverlay extends BindableOverlay {

    public boolean showScrollIndicators = true;
    /**
     * Both axes start disabled, so at least one must be switched on for the frame to scroll.
     */
    public boolean allowVerticalScroll = false;
    public boolean allowHorizontalScroll = false;
    public Rect portraitScrollableBounds = null;
    public Rect landscapeScrollableBounds = null;
    /**
     * Three-level overlay arrays per orientation, null until assigned.
     */
    public Overlay portraitOverlayChunkGrid[][][];
    public Overlay landscapeOverlayChunkGrid[][][];

    public final List<Overlay> portraitChildren = new ArrayList<>();
    public final List<Overlay> landscapeChildren = new ArrayList<>();

    public ScrollableFrameOverlay(String id)
    {
        super(id);
    }
}
