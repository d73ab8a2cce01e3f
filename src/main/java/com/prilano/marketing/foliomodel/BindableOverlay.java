package com.prilano.marketing.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a folio overlay that can carry bindings
 */
public abstract class BindableOverlay extends Overlay {

    /**
     * The reference is final: bindings are added to this list, never replaced.
     */
    public final List<IOverlayBinding> bindings =
            new ArrayList<>();

    public BindableOverlay(String id) {
        super(id);
    }
}
