/*
 * Horizontal justification choices, each bound to a lowercase text form that toString returns and
 * fromString maps back to a constant.
 */
package com.prilano.marketing.foliomodel;

/**
 * Horizontal justifications for ImageOverlay
 */
@SuppressWarnings("unused")
public enum HorizontalJustification {
    /**
     * Left justified
     */
    LEFT("left"),
    /**
     * Right justified
     */
    RIGHT("right"),
    /**
     * Horizontally centered
     */
    CENTER("center");

    private String _name;

    HorizontalJustification(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    /**
     * Compares case-sensitively via contentEquals, so any CharSequence is accepted: "center" gives
     * CENTER, while "Center", null or empty input throws IllegalArgumentException.
     */
    public static HorizontalJustification fromString(CharSequence s)
    {
        if (s != null)
        {
            for (HorizontalJustification j : HorizontalJustification.values())
            {
                if (j.toString().contentEquals(s))
                    return j;
            }
        }

        throw new IllegalArgumentException("Unknown justification value");
    }
}
