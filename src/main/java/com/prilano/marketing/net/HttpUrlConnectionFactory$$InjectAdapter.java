/*
 * Dagger binding that supplies HttpUrlConnectionFactory. get calls the no-argument constructor,
 * and the true flag passed to the superclass marks the binding singleton, matching the class
 * annotation.
 */
package com.prilano.marketing.net;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding of a {@link HttpUrlConnectionFactory}.
 */
public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory>
	implements Provider<HttpUrlConnectionFactory>
{

	public HttpUrlConnectionFactory$$InjectAdapter()
	{
		super("com.prilano.marketing.net.HttpUrlConnectionFactory", "members/com.prilano.marketing.net.HttpUrlConnectionFactory", true, HttpUrlConnectionFactory.class);
	}

	@Override
	public HttpUrlConnectionFactory get()
	{
		return new HttpUrlConnectionFactory();
	}
}
