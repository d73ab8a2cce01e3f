package com.prilano.marketing.entitlement;

/**
 * Exception for failures with the entitlement parser
 *
 */
public class EntitlementParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public EntitlementParserException(Throwable ex)
    {
        super(ex);
    }
}
