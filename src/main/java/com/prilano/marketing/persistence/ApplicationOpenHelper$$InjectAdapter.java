/*
 * Lets Dagger build and inject ApplicationOpenHelper. attach looks up the Context, UpgradeHelper
 * and superclass member bindings, and get constructs the helper from the Context before filling
 * its fields through injectMembers. attach has to run before get or injectMembers, because both
 * read the binding fields that only attach sets.
 */
package com.prilano.marketing.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<Context> contextBinding;
  private Binding<UpgradeHelper> upgradeHelperBinding;
  private Binding<OrmLiteSqliteOpenHelper> supertypeBinding;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The two keys are the provide key and the members/ key, and true asks for one shared
    // instance, which matches the @Singleton class.
    super("com.prilano.marketing.persistence.ApplicationOpenHelper", "members/com.prilano.marketing.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class);
    upgradeHelperBinding = (Binding<UpgradeHelper>) linker.requestBinding("com.prilano.marketing.persistence.UpgradeHelper", ApplicationOpenHelper.class);
    supertypeBinding = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context goes in getBindings because the constructor needs it. UpgradeHelper and the
    // superclass binding are used only when members are injected.
    getBindings.add(contextBinding);
    injectMembersBindings.add(upgradeHelperBinding);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override
  public ApplicationOpenHelper get() {
    ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = upgradeHelperBinding.get();
    // Hands the object to the superclass's members binding so that any injections declared on
    // OrmLiteSqliteOpenHelper also run.
    supertypeBinding.injectMembers(object);
  }

}
