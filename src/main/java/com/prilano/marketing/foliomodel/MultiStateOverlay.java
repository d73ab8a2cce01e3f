package com.prilano.marketing.foliomodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for a set of overlays that are configured to appear and be operated as a group.
 */
@SuppressWarnings("unused")
public class MultiStateOverlay extends BindableOverlay {
    public enum SwipeBehavior {
        NONE,
        VERTICAL,
        VERTICAL_REVERSE,
        HORIZONTAL,
        HORIZONTAL_REVERSE
    }
    public SwipeBehavior swipeBehavior = SwipeBehavior.NONE;
    public boolean hiddenUntilTriggered = false;

    /**
     * Gets or sets a value indicating whether the states can be browsed using a circular motion input.
     */
    public boolean circularViewEnabled = false;

    /**
     * Duration of the state transition animation in milliseconds.
     */
    public int stateTransitionDuration = 500;

    /**
     * Gets the default state.
     */
    public State defaultState;

    /**
     * Enumerates the list of states contained within the MultiState overlay.
     */
    public final Map<String, State> states =
            new LinkedHashMap<>();

    /**
     * Holds one state's child overlays for each orientation. The lists are final and start empty;
     * callers fill them.
     */
    public static class State {
        public final String id;

        /**
         * Gets the overlays of the state in portrait mode.
         */
        public final List<Overlay> portraitChildren;

        /**
         * Gets the overlays of the state in landscape mode.
         */
        public final List<Overlay> landscapeChildren;

        /**
         * Gets the parent overlay.
         */
        public final MultiStateOverlay parent;

        /**
         * The constructor records the parent but does not add this state to parent.states; the
         * caller must do that.
         */
        public State(String id, MultiStateOverlay parent) {
            this.id = id;
            this.parent = parent;

            portraitChildren = new ArrayList<>();
            landscapeChildren = new ArrayList<>();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /**
     * defaultState starts null, and nothing here ties it to an entry of states. The states map
     * keeps insertion order, and swiping is off by default.
     */
    public MultiStateOverlay(String id) {
        super(id);
    }
}
