/*
 * Dagger binding that builds WebViewUtils with its no-argument constructor; the true flag makes
 * the binding a singleton.
 */
package com.prilano.marketing.web;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("com.prilano.marketing.web.WebViewUtils", "members/com.prilano.marketing.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override
  public WebViewUtils get() {
    return new WebViewUtils();
  }

}
