/*
 * One page of an issue, described by its zero-based index, content asset, bounds and two thumbnail
 * assets, all fixed at construction, plus an overlay list that starts empty and is filled
 * afterwards.
 */
package com.prilano.marketing.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single page within an issue
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class Tile {
    public final Asset content;
    public final Asset browseThumbnail;
    public final Asset scrubberThumbnail;
    public final Rect bounds;
    public final int index; // base-0
    // The list reference is final but its contents are not, so overlays are added after the tile
    // is built.
    public final List<Overlay> overlays =
            new ArrayList<>();

    public Tile(int index, Asset content, Rect bounds, Asset browseThumbnail, Asset scrubberThumbnail) {
        this.index = index;
        this.content = content;
        this.bounds = bounds;
        this.browseThumbnail = browseThumbnail;
        this.scrubberThumbnail = scrubberThumbnail;
    }
}
