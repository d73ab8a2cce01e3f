package com.prilano.marketing.entitlement;

/**
 * Exception for failures with the direct entitlement parser
 *
 */
public class DirectEntitlementParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public DirectEntitlementParserException(Throwable ex)
    {
        super(ex);
    }
}
