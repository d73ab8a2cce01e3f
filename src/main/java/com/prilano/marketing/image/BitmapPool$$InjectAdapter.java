package com.prilano.marketing.image;

import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injector for BitmapPool
 *
 */
public final class BitmapPool$$InjectAdapter extends Binding<BitmapPool> implements MembersInjector<BitmapPool>, Provider<BitmapPool> {
    private Binding<DeviceUtils>_deviceUtils;
    private Binding<BitmapUtils>_bitmapUtils;

    /**
     * Constructor.
     */
    public BitmapPool$$InjectAdapter() {
        // Arguments are the provide key, the members key, singleton = true (matching @Singleton)
        // and the requiring class.
        super("com.prilano.marketing.image.BitmapPool", "members/com.prilano.marketing.image.BitmapPool", true, BitmapPool.class);
    }

    /**
     * Attach to obtain a handle for each binding that this binding depends on.
     *
     * @param linker Linker
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // These key strings must match the fully qualified class names of the bound types.
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", BitmapPool.class);
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.prilano.marketing.utils.BitmapUtils", BitmapPool.class);
    }

    /**
     * Fill in the set of transitive dependencies for this binding.
     *
     * @param getBindings dependencies (possibly unlinked)
     * @param injectMembersBindings injectsMembers (possibly unlinked)
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are member-injection dependencies only, since the constructor takes no arguments.
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_bitmapUtils);
    }

    /**
     * Resolves a new instance of this type per the binding's scope.
     *
     * @return BitmapPool
     */
    @Override
    public BitmapPool get() {
        // The constructor already injects itself through the application graph because it reads
        // _deviceUtils. injectMembers() then sets the same fields a second time.
        BitmapPool result = new BitmapPool();
        injectMembers(result);
        return result;
    }

    /**
     * Injects all fields annotated with {@code Inject} in the supplied {@code instance}
     * and all of its super classes.
     *
     * @param instance Object to inject.
     */
    @Override
    public void injectMembers(BitmapPool instance) {
        instance._deviceUtils = _deviceUtils.get();
        instance._bitmapUtils = _bitmapUtils.get();
    }
}
