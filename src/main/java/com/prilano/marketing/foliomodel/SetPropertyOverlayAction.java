package com.prilano.marketing.foliomodel;

/**
 * Overlay action that is used to set a property, used by overlay binding operations.
 */
@SuppressWarnings("unused")
public final class SetPropertyOverlayAction extends OverlayAction
{
    /**
     * Gets or sets the named property to set.
     */
    public String propertyName;

    /**
     * Gets or sets the value to set.
     */
    public String propertyValue;
}
