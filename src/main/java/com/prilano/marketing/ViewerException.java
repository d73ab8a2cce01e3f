/*
 * Abstract checked exception that carries a ViewerExceptionCode and a temporary flag. Every
 * constructor appends the code to the message, for example "Timed out" with NETWORK_UNAVAILABLE
 * becomes "Timed out (Code NETWORK_UNAVAILABLE)".
 */
package com.prilano.marketing;

public abstract class ViewerException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final ViewerExceptionCode _errorCode;
	/**
	 * Public and mutable; false unless a constructor that takes the flag sets it, and callers can
	 * read or change it directly.
	 */
	public boolean temporary = false;

	public ViewerException( ViewerExceptionCode errorCode, String message )
	{
		super( message + " (Code " + errorCode + ")" );
		_errorCode = errorCode;
	}

	public ViewerException( ViewerExceptionCode errorCode, String message, Throwable throwable )
	{
		super( message + " (Code " + errorCode + ")", throwable );
		_errorCode = errorCode;
	}

	public ViewerException( ViewerExceptionCode errorCode, String message, Throwable throwable, boolean temporary )
	{
		super( message + " (Code " + errorCode + ")", throwable );
		_errorCode = errorCode;
		this.temporary = temporary;
	}

	public ViewerException( ViewerExceptionCode errorCode, String message, boolean temporary )
	{
		super( message + " (Code " + errorCode + ")" );
		_errorCode = errorCode;
		this.temporary = temporary;
	}

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}

	// By default, this returns a null string unless extended and overridden.
	public String getUserFacingErrorMessage()
	{
		return null;
	}
}
