/*
 * Ranks pieces of content for loading by content type, lifecycle state and sub priority through
 * compareTo, where a positive result means this instance ranks above the argument. A background
 * tile is set apart first. After that, a lower lifecycle ordinal wins, then a larger sub priority,
 * then a lower content type ordinal. Instances cannot change once built.
 */
package com.prilano.marketing.content;

import com.prilano.marketing.content.delegates.IContentLifecycle.LifecycleState;

/**
 * Container class for load priority characteristics.
 * These priority characteristics are used to determine
 * the order in which content is loaded.
 */
public class LoadPriority implements Comparable<LoadPriority>
{
    /**
     * Content types; a lower ordinal ranks higher, and TILE_BACKGROUND always ranks lowest.
     */
    public enum ContentType
    {
        OVERLAY_VIEWPORT,
        TILE_VIEWPORT,
        OVERLAY,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        TILE_BACKGROUND
    }

    private final ContentType _contentType;
    private final LifecycleState _lifecycleState;
    /**
     * The sub priority of content, higher numbers describe content that is more important to load first.
     */
    private final int _subPriority;

    /**
     * Nothing is checked here. compareTo reads the lifecycle state's ordinal, so a null state
     * throws there unless the background-tile test returns first.
     */
    public LoadPriority(ContentType contentType, LifecycleState lifecycleState, int subPriority)
    {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    @Override
    public int compareTo(LoadPriority compare)
    {
        // Stays -1 for a null argument, for a later lifecycle state in this instance, and for a
        // smaller sub priority.
        int result = -1;
        if (compare != null)
        {
            // A background tile ranks below any other type whatever its state: TILE_BACKGROUND
            // against TILE_VIEWPORT gives -1, and the reverse gives 1.
            if (_contentType == ContentType.TILE_BACKGROUND)
            {
                if (compare._contentType != ContentType.TILE_BACKGROUND)
                {
                    return result;
                }
            }
            else if (compare._contentType == ContentType.TILE_BACKGROUND)
            {
                return 1;
            }

            if (_lifecycleState.ordinal() <= compare._lifecycleState.ordinal())
            {
                if (compare._lifecycleState.ordinal() > _lifecycleState.ordinal())
                {
                    result = 1;
                }
                else
                {
                    int subPriorityDiff = _subPriority - compare._subPriority;
                    if (subPriorityDiff > 0)
                    {
                        result = 1;
                    }
                    else if (subPriorityDiff >= 0)
                    {
                        // Ties fall to type ordinals: this OVERLAY_VIEWPORT (0) against OVERLAY
                        // (2) gives 2 - 0 = 2, so this ranks higher, and equal types give 0.
                        result = compare._contentType.ordinal() - _contentType.ordinal();
                    }
                }
            }
        }

        return result;
    }

    public ContentType getContentType()
    {
        return _contentType;
    }

    public LifecycleState getLifecycleState()
    {
        return _lifecycleState;
    }

    public int getSubPriority()
    {
        return _subPriority;
    }

    @Override
    public String toString()
    {
        return "content type:"+_contentType+", lifecycle state:"+_lifecycleState+", sub priority:"+_subPriority;
    }
}
