package com.prilano.marketing.foliomodel;

/**
 * Scaling behaviors for ImageOverlay
 */
@SuppressWarnings("unused")
public enum ScalingBehavior
{
    /**
     * Image will be scaled keeping its aspect ratio
     */
    ISOMORPHIC("isomorphic"),

    /**
     * Image will be scaled without keeping its aspect ratio
     */
    ANISOMORPHIC("anisomorphic"),

    /**
     * Image will not be scaled
     */
    NONE("none");

    private String _name;

    ScalingBehavior(String name)
    {
        _name = name;
    }

    public String toString()
    {
        return _name;
    }

    /**
     * Exact, case-sensitive match on the lowercase names; any CharSequence is accepted. Null or
     * unknown input throws IllegalArgumentException instead of falling back to NONE.
     */
    public static ScalingBehavior fromString(CharSequence s)
    {
        if (s != null)
        {
            for (ScalingBehavior b : ScalingBehavior.values())
            {
                if (b.toString().contentEquals(s))
                    return b;
            }
        }

        throw new IllegalArgumentException("Unknown scaling behavior");
    }
}
