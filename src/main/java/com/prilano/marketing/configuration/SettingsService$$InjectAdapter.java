package com.prilano.marketing.configuration;

import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.prilano.marketing.configuration.SettingsService}.
 * Note that this implements both {@link Binding} and {@link Provider}.
 * Binding is more efficient when evaluating the binding within other bindings
 * or injections.
 */
public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService> {
    private Binding<ConfigService> configService;
    private Binding<LocalSettingsReader> localSettingsReader;
    private Binding<BackgroundExecutor> backgroundExecutor;
    private Binding<NetworkUtils> networkUtils;

    /**
     * Creates a binding for {@link com.prilano.marketing.configuration.SettingsService}.
     */
    public SettingsService$$InjectAdapter() {
        // The arguments are the provide key, the members key, the singleton flag (matching
        // @Singleton) and the class reported as requiring the binding.
        super("com.prilano.marketing.configuration.SettingsService", "members/com.prilano.marketing.configuration.SettingsService", true, SettingsService.class);
    }

    /**
     * Links this binding with ones for its injected dependencies.
     */
    @Override public void attach(Linker linker) {
        // Each key is the fully qualified type name and must match the key its provider was bound
        // under. attach must run before get.
        configService = (Binding<ConfigService>) linker.requestBinding("com.prilano.marketing.configuration.ConfigService", SettingsService.class);
        localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.prilano.marketing.configuration.LocalSettingsReader", SettingsService.class);
        backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", SettingsService.class);
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", SettingsService.class);
    }

    /**
     * Adds this binding's direct dependencies to {@code dependencies}.
     */
    @Override public void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersBindings) {
        dependencies.add(configService);
        dependencies.add(localSettingsReader);
        dependencies.add(backgroundExecutor);
        dependencies.add(networkUtils);
    }

    /**
     * Injects any {@code @Inject} annotated constructor dependencies.
     */
    @Override public SettingsService get() {
        // Scoping comes from the singleton flag passed in the constructor, not from this method.
        SettingsService result = new SettingsService(configService.get(), localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get());
        return result;
    }

}
