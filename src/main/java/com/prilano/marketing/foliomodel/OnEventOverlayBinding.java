package com.prilano.marketing.foliomodel;

/**
 * Binding that makes overlay actions respond to an event from the overlay itself or some other overlay
 */
@SuppressWarnings("unused")
public class OnEventOverlayBinding implements IOverlayActionContainer, IOverlayBinding {

    public enum Type {
        CLICK("click"),
        DOUBLECLICK("doubleclick"),
        ENTERVIEW("enterview");

        private String _name;

        Type(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }

        /**
         * Case-insensitive, so "CLICK" and "DoubleClick" both match. Null or unknown input throws
         * IllegalArgumentException.
         */
        public static Type fromString(String s) {
            if (s != null) {
                for (Type t : Type.values()) {
                    if (s.equalsIgnoreCase(t.toString()))
                        return t;
                }
            }

            throw new IllegalArgumentException("Unknown event type value");
        }
    }

    /**
     * Gets or sets the source of the trigger event for this binding.
     */
    public String target;

    /**
     * Gets or sets the trigger event type for this binding such that when this event happens the bound action is run
     */
    public Type type;

    /**
     * Gets the overlay action(s) to perform when the specified event type is triggered.
     */
    public BaseOverlayAction action;

    /**
     * Only the type is set; target and action stay null until assigned. The single action field
     * can hold one action or an OverlayActionGroup.
     */
    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
