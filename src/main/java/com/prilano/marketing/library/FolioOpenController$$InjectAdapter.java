/*
 * Creates and injects FolioOpenController instances. attach requests the SettingsService binding,
 * and getDependencies lists SettingsService as a members dependency. get builds the controller
 * with its no-argument constructor and then fills its field through injectMembers. Passing true to
 * the base constructor, where the members-only adapters pass NOT_SINGLETON, marks this binding as
 * a singleton.
 */
package com.prilano.marketing.library;

import com.prilano.marketing.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController> implements Provider<FolioOpenController>, MembersInjector<FolioOpenController> {
  private Binding<SettingsService> _settingsService;

  public FolioOpenController$$InjectAdapter() {
    super("com.prilano.marketing.library.FolioOpenController", "members/com.prilano.marketing.library.FolioOpenController", true, FolioOpenController.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.prilano.marketing.configuration.SettingsService", FolioOpenController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public FolioOpenController get() {
    FolioOpenController result = new FolioOpenController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioOpenController object) {
    object._settingsService = _settingsService.get();
  }
}
