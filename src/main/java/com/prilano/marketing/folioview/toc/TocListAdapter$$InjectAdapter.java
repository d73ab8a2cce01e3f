package com.prilano.marketing.folioview.toc;

import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<TocListAdapter>} implementation which satisfies dependencies of instances of {@code TocListAdapter},
 * and performs field and method injections.
 */
public final class TocListAdapter$$InjectAdapter extends Binding<TocListAdapter> implements MembersInjector<TocListAdapter> {
    /**
     * The linker resolves this in attach, and injectMembers reads it for each instance.
     */
    private Binding<ThreadUtils> _threadUtils;

    /**
     * Creates a new {@code TocListAdapter$$InjectAdapter}.
     */
    public TocListAdapter$$InjectAdapter() {
        // There is no provide key, so this binding only injects members of instances that already
        // exist. The false means it is not a singleton.
        super(null, "members/com.prilano.marketing.folioview.toc.TocListAdapter", false, TocListAdapter.class);
    }

    /**
     * Initialize dependencies of {@code TocListAdapter} instances.
     *
     * @param linker Linker to link binding to already resolved instance.
     */
    @Override
    public void attach(Linker linker) {
        // The key must be the fully qualified ThreadUtils class name, exactly.
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", TocListAdapter.class);
    }

    /**
     * Adds the bindings needed for member injection to the given set.
     *
     * @param getBindings Bindings to resolve constructor dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, 
                                Set<Binding<?>> injectMembersBindings) {
        // Only member bindings are added. TocListAdapter is constructed directly, so nothing goes
        // into getBindings.
        injectMembersBindings.add(_threadUtils);
    }

    /**
     * Injects dependencies on fields and methods of given {@code TocListAdapter} instance.
     */
    @Override
    public void injectMembers(TocListAdapter object) {
        // The target field is package-private, which is why this class must be in the same
        // package.
        object._threadUtils = _threadUtils.get();
    }
}
