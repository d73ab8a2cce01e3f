/*
 * Unchecked exception that carries only a message, so throwing it needs no throws clause at call
 * sites.
 */
package com.prilano.marketing.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException {

    private static final long serialVersionUID = -2198043386254966905L;

    public CalledFromWrongThreadException(String message) {
        super(message);
    }

}
