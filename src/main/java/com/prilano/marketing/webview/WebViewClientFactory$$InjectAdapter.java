package com.prilano.marketing.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code WebViewClientFactory}.
 * 
 * @generated 
 */
public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory> {

  public WebViewClientFactory$$InjectAdapter() {
    super("com.prilano.marketing.webview.WebViewClientFactory", "members/com.prilano.marketing.webview.WebViewClientFactory", true, WebViewClientFactory.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebViewClientFactory get() {
    WebViewClientFactory result = new WebViewClientFactory();
    return result;
  }

}
