package com.prilano.marketing.folioview.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for the {@link com.prilano.marketing.folioview.controller.FolioViewUtils} type,
 * used by {@link dagger.ObjectGraph} to provide instances of it.
 */
@SuppressWarnings("restriction")
public final class FolioViewUtils$$InjectAdapter extends Binding<FolioViewUtils>
    implements Provider<FolioViewUtils> {

  /**
   * Keys the binding by the FolioViewUtils class name, with a separate key for members injection.
   */
  public FolioViewUtils$$InjectAdapter() {
    super("com.prilano.marketing.folioview.controller.FolioViewUtils", "members/com.prilano.marketing.folioview.controller.FolioViewUtils", true, FolioViewUtils.class);
  }

  /**
   * Return a new instance of the bound type.
   */
  @Override
  public FolioViewUtils get() {
	// Builds a new instance on each call; the static _deviceUtils is set elsewhere, by static
	// injection.
	return new FolioViewUtils();
  }
}
