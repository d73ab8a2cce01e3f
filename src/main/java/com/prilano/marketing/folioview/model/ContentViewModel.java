/*
 * Abstract base for per-overlay view state: it holds a required model and its article and gives
 * subclasses a shared read/write lock. It injects SignalFactory from the application graph during
 * construction, so subclass field initializers can already use _signalFactory.
 */
package com.prilano.marketing.folioview.model;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentViewModel<T> {

    public enum DispatchChange { YES, NO };

    @Inject SignalFactory _signalFactory;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _writeLock = _lock.writeLock();
    protected final Lock _readLock = _lock.readLock();

    public final T model;

    public final Article article;

    public ContentViewModel(T model, Article article) {
        // A null model is rejected; a null article is accepted.
        if (model == null) { throw new IllegalArgumentException("Overlay must not be null"); }
        this.model = model;
        this.article = article;
        // Inject implementation-specific dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

    }
}
