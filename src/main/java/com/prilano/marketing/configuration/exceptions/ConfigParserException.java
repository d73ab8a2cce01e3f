/*
 * Checked exception that only wraps a cause from config parsing.
 */
package com.prilano.marketing.configuration.exceptions;

public class ConfigParserException extends Exception {
    private static final long serialVersionUID = 1L;

	public ConfigParserException(Throwable cause) {
        super(cause);
    }
}
