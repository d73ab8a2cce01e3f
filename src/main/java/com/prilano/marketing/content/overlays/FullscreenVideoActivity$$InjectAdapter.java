/*
 * Lets the Dagger object graph build and fill a FullscreenVideoActivity. attach looks up bindings
 * for the activity's two injected fields and for DpsActivity's members, and getDependencies
 * reports all three as members-injection dependencies. injectMembers sets both fields and then
 * hands the object to the DpsActivity binding, so inherited fields are filled as well. attach must
 * run before get or injectMembers, because both use the bindings it stores.
 */
package com.prilano.marketing.content.overlays;

import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Glue code for dependency injection.
 */
public final class FullscreenVideoActivity$$InjectAdapter
        extends Binding<FullscreenVideoActivity>
        implements Provider<FullscreenVideoActivity>, MembersInjector<FullscreenVideoActivity> {
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<DpsActivity> supertype;

    public FullscreenVideoActivity$$InjectAdapter() {
        // The first key serves provision and the members/ key serves members injection; false
        // marks the binding as not a singleton, so each get builds a new activity.
        super("com.prilano.marketing.content.overlays.FullscreenVideoActivity", "members/com.prilano.marketing.content.overlays.FullscreenVideoActivity", false, FullscreenVideoActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", FullscreenVideoActivity.class);
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", FullscreenVideoActivity.class);
        // The trailing flags say DpsActivity need not declare injections and may be a library
        // binding, so linking still succeeds if it has none.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.prilano.marketing.utils.DpsActivity", FullscreenVideoActivity.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members set is filled because get uses the no-argument constructor, which takes
        // no injected arguments.
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FullscreenVideoActivity get() {
        FullscreenVideoActivity result = new FullscreenVideoActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FullscreenVideoActivity object) {
        object._folioViewModel = _folioViewModel.get();
        object._deviceUtils = _deviceUtils.get();
        // Runs after the subclass fields are set, so DpsActivity's own injected members are filled
        // on the same object.
        supertype.injectMembers(object);
    }

}
