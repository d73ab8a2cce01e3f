package com.prilano.marketing.entitlement;

/**
 * Response object for the direct entitlement request service.
 */
public class DirectEntitlementResponse
{
    public int httpResponseCode = -1;
    public String token = null;
    public String errorCode = null;
}
