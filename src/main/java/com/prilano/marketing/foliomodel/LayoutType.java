/*
 * Chapter layout kinds, each bound to a text form used to turn strings into constants.
 */
package com.prilano.marketing.foliomodel;

/**
 * Chapter layout types
 */
@SuppressWarnings("unused")
public enum LayoutType {
    VERTICAL("vertical"),
    HORIZONTAL("horizontal");
    private String _name;

    LayoutType(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    /**
     * Compares ignoring case, so "Vertical" gives VERTICAL; null or unmatched text throws
     * IllegalArgumentException.
     */
    public static LayoutType fromString(String s) {
        if (s != null) {
            for (LayoutType l : LayoutType.values()) {
                if (s.equalsIgnoreCase(l.toString()))
                    return l;
            }
        }

        throw new IllegalArgumentException("Unknown layout");
    }
}
