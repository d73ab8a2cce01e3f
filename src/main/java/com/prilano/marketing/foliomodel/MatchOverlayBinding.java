package com.prilano.marketing.foliomodel;

/**
 * Binding that matches overlay binary attributes to specific values
 */
@SuppressWarnings("unused")
public class MatchOverlayBinding implements IOverlayBinding {

    /**
     * Gets or sets the source of the value matching for this binding.
     */
    public String target;

    /**
     * Gets or sets the attribute to match
     */
    public String attributeToMatch;

    /**
     * Gets or sets the binary value to compare the current passing attribute against
     */
    public String valueToMatch;

    /**
     * Gets or sets the attribute to set
     */
    public String attributeToSet;

    /**
     * Gets or sets the value to set attribute IFF a match is made.
     */
    public String valueToSetIfMatch;

    /**
     * Gets or sets the value to set attribute IFF a match is NOT made.
     */
    public String valueToSetIfNoMatch;
}
