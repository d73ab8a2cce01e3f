/*
 * Lets a Dagger object graph fill ArticleInfoView's injected fields. attach looks up bindings for
 * ScheduledExecutorService and AlertUtils by key, getDependencies reports both as
 * members-injection dependencies, and injectMembers writes each binding's instance into the view.
 * attach must run first, since the other two methods read the bindings it stores.
 */
package com.prilano.marketing.folioview.view;

import com.prilano.marketing.utils.AlertUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public final class ArticleInfoView$$InjectAdapter extends Binding<ArticleInfoView> implements MembersInjector<ArticleInfoView> {
  private Binding<ScheduledExecutorService> _executor;
  private Binding<AlertUtils> _alertUtils;

  public ArticleInfoView$$InjectAdapter() {
    // A null provide key with a members key makes this binding injection-only; false marks it as
    // not a singleton.
    super(null, "members/com.prilano.marketing.folioview.view.ArticleInfoView", false, ArticleInfoView.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<ScheduledExecutorService>) linker.requestBinding("java.util.concurrent.ScheduledExecutorService", ArticleInfoView.class);
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.prilano.marketing.utils.AlertUtils", ArticleInfoView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_alertUtils);
  }

  @Override
  public void injectMembers(ArticleInfoView object) {
    object._executor = _executor.get();
    object._alertUtils = _alertUtils.get();
  }
}
