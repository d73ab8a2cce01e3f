package com.prilano.marketing.folioview.toc;

import com.prilano.marketing.image.BitmapFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<TocListItemView>} implementation which satisfies dependencies of instances of {@code TocListItemView},
 * and performs field and method injections.
 */
public final class TocListItemView$$InjectAdapter extends Binding<TocListItemView> implements MembersInjector<TocListItemView> {
    /**
     * The linker resolves this in attach, and injectMembers reads it for each instance.
     */
    private Binding<BitmapFactory> _bitmapFactory;

    /**
     * Creates a new {@code TocListItemView$$InjectAdapter}.
     */
    public TocListItemView$$InjectAdapter() {
        // There is no provide key, so this binding only injects members of instances that already
        // exist. The false means it is not a singleton.
        super(null, "members/com.prilano.marketing.folioview.toc.TocListItemView", false, TocListItemView.class);
    }

    /**
     * Initialize dependencies of {@code TocListItemView} instances.
     *
     * @param linker Linker to link binding to already resolved instance.
     */
    @Override
    public void attach(Linker linker) {
        // The key must be the fully qualified BitmapFactory class name, exactly.
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prilano.marketing.image.BitmapFactory", TocListItemView.class);
    }

    /**
     * Adds the bindings needed for member injection to the given set.
     *
     * @param getBindings Bindings to resolve constructor dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, 
                                Set<Binding<?>> injectMembersBindings) {
        // Only member bindings are added. TocListItemView is created by layout inflation, so
        // nothing goes into getBindings.
        injectMembersBindings.add(_bitmapFactory);
    }

    /**
     * Injects dependencies on fields and methods of given {@code TocListItemView} instance.
     */
    @Override
    public void injectMembers(TocListItemView object) {
        // The target field is package-private, which is why this class must be in the same
        // package.
        object._bitmapFactory = _bitmapFactory.get();
    }
}
