package com.prilano.marketing.foliomodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Displays an ad banner. Represents an Ad overlay.
 */
@SuppressWarnings("unused")
public class AdOverlay extends Overlay {

    /**
     * Gets or sets the ad provider.
     */
    public String provider = "";

    /**
     * Gets or sets the slot name.
     */
    public String slotName = "";

    /**
     * Gets a collection of the ad keywords.
     */
    public Set<String> keywords = new LinkedHashSet<>();

    /**
     * Gets a collection of the blocking ad keywords.
     */
    public Set<String> blockingKeywords = new LinkedHashSet<>();

    /**
     * Gets a collection of key-value pairs for custom ad targeting.
     */
    public Map<String, String> keyValues = new LinkedHashMap<>();

    /**
     * Provider and slot name start empty, not null. The keyword sets and the targeting map start
     * empty and keep insertion order when iterated.
     */
    public AdOverlay(String id) {
        super(id);
    }
}
