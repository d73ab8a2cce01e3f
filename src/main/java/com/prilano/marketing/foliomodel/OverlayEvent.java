/*
 * Describes a container event: a swipe Type that triggers a Handler, either scroll or state
 * change, plus a flag for reversed direction. Both nested enums turn exact, case-sensitive text
 * forms into constants and throw IllegalArgumentException on anything else.
 */
package com.prilano.marketing.foliomodel;

/**
 * Represents container overlay action on container event
 */
public class OverlayEvent {

    public enum Handler {
        SCROLL("scroll"),
        CHANGE_STATE("changeState");

        private String _name;

        Handler(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }

        /**
         * Exact, case-sensitive match: "changeState" gives CHANGE_STATE, but "changestate" or null
         * throws IllegalArgumentException.
         */
        public static Handler fromString(String s) {
            if (s != null) {
                for (Handler h : Handler.values()) {
                    if (s.equals(h.toString()))
                        return h;
                }
            }

            throw new IllegalArgumentException("Unknown container event handler");
        }
    }

    public enum Type {
        VERTICAL_SWIPE("verticalSwipe"),
        HORIZONTAL_SWIPE("horizontalSwipe");

        private String _name;

        Type(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }

        /**
         * Same exact matching as Handler; "verticalSwipe" gives VERTICAL_SWIPE, "VerticalSwipe"
         * throws.
         */
        public static Type fromString(String s) {
            if (s != null) {
                for (Type type : Type.values()) {
                    if (s.equals(type.toString()))
                        return type;
                }
            }

            throw new IllegalArgumentException("Unknown container event type");
        }
    }

    /**
     * Handler and type stay null until assigned, while reverseDirection defaults to false.
     */
    public Handler handler;
    public Type type;
    public boolean reverseDirection = false;
}
