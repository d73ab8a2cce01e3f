/*
 * Dagger adapter that builds OverlayBindingActionService for the object graph. attach resolves the
 * executor and lifecycle-service bindings through the linker; get then constructs the service with
 * the executor and calls injectMembers to fill the lifecycle-service field. attach must run before
 * get or injectMembers, since both read the bindings it stores.
 */
package com.prilano.marketing.content.overlays.binding;

import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OverlayBindingActionService$$InjectAdapter extends Binding<OverlayBindingActionService>
        implements MembersInjector<OverlayBindingActionService>, Provider<OverlayBindingActionService> {

    private Binding<BackgroundExecutor> executorBinding;
    private Binding<ActivityLifecycleService> activityLifecycleServiceBinding;

    public OverlayBindingActionService$$InjectAdapter() {
        // Passes the provider key, the members-injection key, a singleton flag matching the
        // service's @Singleton annotation, and the class the binding belongs to.
        super("com.prilano.marketing.content.overlays.binding.OverlayBindingActionService",
                "members/com.prilano.marketing.content.overlays.binding.OverlayBindingActionService", true,
                OverlayBindingActionService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker){
        executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", OverlayBindingActionService.class);
        activityLifecycleServiceBinding = (Binding<ActivityLifecycleService>) linker.requestBinding("com.prilano.marketing.utils.ActivityLifecycleService", OverlayBindingActionService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings){
        // The executor is a constructor argument, so it counts as a get dependency, while the
        // lifecycle service is only set on a field.
        getBindings.add(executorBinding);

        injectMembersBindings.add(activityLifecycleServiceBinding);
    }

    @Override
    public OverlayBindingActionService get(){
        OverlayBindingActionService result = new OverlayBindingActionService(executorBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(OverlayBindingActionService root){
        // Assigns the package-private field directly, so that field cannot become private.
        root._activityLifecycleService = activityLifecycleServiceBinding.get();
    }
}
