package com.prilano.marketing.entitlement;

/**
 * An integrator ID together with its authorization token.
 */
public class IntegratorDetails
{
    /**
     * Either field stays null if its element is missing from integratorDetails.
     */
    public String id = null;
    public String authToken = null;
}
