package com.prilano.marketing.foliomodel;

/**
 * Supported orientations
 */
@SuppressWarnings("unused")
public enum SupportedOrientations
{
    NONE("never"),
    BOTH("always"),
    LANDSCAPE_ONLY("landscape"),
    PORTRAIT_ONLY("portrait");

    private String _name;

    SupportedOrientations(String name)
    {
        _name = name;
    }

    public String toString()
    {
        return _name;
    }

    /**
     * Matches the serialized names, not the constant names: "always" gives BOTH, but "BOTH"
     * throws. The match is case-insensitive, and null throws.
     */
    public static SupportedOrientations fromString(String s)
    {
        if (s != null)
        {
            for (SupportedOrientations orientation : SupportedOrientations.values())
            {
                if (s.equalsIgnoreCase(orientation.toString()))
                    return orientation;
            }
        }

        throw new IllegalArgumentException("Unknown orientation");
    }

    /**
     * Answers with lowest common orientation value for the specified pair.
     * Calculated based on the following lookup table:
     *     Both Portrait Landscape  None
     * Both  Both  Portrait Landscape  None
     * Portr Portr Portrait None  None
     * Landsc Landsc None  Landscape None
     * None  None  None  None  None
     * @param o1 first orientation
     * @param o2 second orientation
     * @return lowest common orientation
     */
    public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations o1, SupportedOrientations o2)
    {
        SupportedOrientations lcaSupported = NONE;

        // Null or NONE on either side yields NONE. Example: BOTH with PORTRAIT_ONLY gives
        // PORTRAIT_ONLY, while PORTRAIT_ONLY with LANDSCAPE_ONLY matches no branch and stays NONE.
        if (o1 != null && o1 != NONE && o2 != null && o2 != NONE)
        {
            if (o1 == BOTH)
                lcaSupported = o2;
            else if (o2 == BOTH || o1 == o2)
                lcaSupported = o1;
        }

        return lcaSupported;
    }
}
