package com.prilano.marketing.content;

import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.overlays.IOverlayView;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles dispatched content ready notification and calls a method on a listener.
 */
public class ContentReadyHandler implements Signal.Handler<IContent> {


    //region Inner Class

    /**
     * Interface that must be implemented by the listener to track the {@link ContentReadyHandler}.
     */
    public interface ContentReadyListener {

        /**
         * Called when all registered items have reached the ready state they were registered for.
         * Once this method is called, {@link ContentReadyListener#onHideContent(Object)} will not
         * be called until any item becomes un-ready.
         * @param key Key used when creating the handler.
         */
        void onShowContent(Object key);

        /**
         * Called after {@link ContentReadyListener#onShowContent(Object)} is called and in the case after any registered content becomes un-ready.
         * @param key Key used when creating the handler.
         */
        void onHideContent(Object key);

    }

    //endregion


    //region Constants

    private final IContentLifecycle.ReadyState _readyState;
    private final Object _key;
    private final ContentReadyListener _listener;
    private final List<IContent> _contentList;
    /**
     * Readiness is judged by enum order: any state whose ordinal is at or beyond the tracked state
     * counts as ready, so reordering ReadyState changes which content is ready.
     */
    private final int _readyStateOrdinal;
    private final ThreadUtils _threadUtils;

    //endregion


    //region Variables

    // Keeps track of all Pending Content items
    private final Set<IContent> _pendingContent = new HashSet<>();
    /**
     * While enabled, each content item sits in exactly one of the pending and ready sets. While
     * disabled, both sets are empty.
     */
    private final Set<IContent> _readyContent = new HashSet<>();
    private boolean _enabled = true;
    /**
     * Remembers the last listener call, so show and hide alternate and are never sent twice in a
     * row.
     */
    private boolean _contentShown = false;

    //endregion


    //region Constructors

    /**
     * Create a new instance of the content ready handler.
     * Automatically listens for ready state changes from the Content items.
     *
     * @param key                   A tracking key.
     * @param contentList           Content items to listen for.
     * @param listener              Listener to trigger
     * @param readyStateToTrackTo   Ready to display value to listen for.
     * @param threadUtils           For executing on the UI thread.
     */
    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener, IContentLifecycle.ReadyState readyStateToTrackTo, ThreadUtils threadUtils) {

        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyStateToTrackTo;
        _readyStateOrdinal = readyStateToTrackTo.ordinal();

        // Initialize and register with handlers to track content ready state
        for (IContent content : contentList) {
            // Each item is sorted before the handler registers, so state changes reported after
            // registration go through onDispatch.
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                // Add to the pending list
                _pendingContent.add(content);
            }
            // Register with content.
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        // With an empty list or all items already ready, onShowContent fires inside the
        // constructor, on the constructing thread.
        updateContentShown();
    }

    //endregion


    //region Public

    /**
     * Enable or disable this handler.
     * When disabled, handler does no testing and does not call any listener methods.
     * When re-enabled, content is rescanned and contentShown listener method is called if required.
     * @param shouldEnable Value to enable or disable handling.
     */
    public void setEnabled(boolean shouldEnable) {
        // Repeated calls with the same value do nothing, so handlers are never registered twice.
        if (_enabled != shouldEnable) {
            _enabled = shouldEnable;
            // Re-register the list on change of _enabled state.
            for (IContent content : _contentList) {
                if (_enabled) {

                    // Add to the ready/pending list
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }

                    // Register
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {

                    // Deregister our event handler
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);

                    // _contentShown is kept while disabled, so re-enabling notifies only if
                    // readiness now differs from what the listener last saw.
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            if (_enabled) {
                // If re-enabled, update the state. Since no events will be received while disabled.
                updateContentShown();
            }
        }
    }

    //endregion


    //region Signals Handler (Inherited)

    @Override
    public void onDispatch(final IContent data) {
        // Work posted from other threads is re-run on the main thread, so the sets and listener
        // calls are only touched there. The enabled check runs after the hop, so work queued
        // before disabling is dropped.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onDispatch(data);
                }
            });
            return;  // Async. Final processing later.
        }

        if (_enabled) {
            // Check for ready state changes.
            IContentLifecycle.ReadyState state = data.getLifecycleDelegate().getReadyState();
            // Applies the same ordinal rule as the constructor, so an item can move back from
            // ready to pending.
            if (state.ordinal() >= _readyStateOrdinal) {
                // Add this content to the ready list
                _readyContent.add(data);
                // Remove this from the pending list.
                _pendingContent.remove(data);
            } else {
                // Add this content to the pending list
                _pendingContent.add(data);
                // Remove this from the ready list.
                _readyContent.remove(data);
            }

            // Dispatch to the listener as needed
            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                    _key,
                    state, _readyState,
                    _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(),
                    data instanceof IOverlayView ? ((IOverlayView) data).getData().id : null);

            updateContentShown();
        }
    }

    //endregion


    //region Private

    private void updateContentShown() {

        // Dispatch to the listener as needed
        if (_pendingContent.isEmpty()) {
            // The listener hears only transitions: the first time nothing is pending, and the
            // first time something becomes pending after content was shown.
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else if (_contentShown) {
            _contentShown = false;
            _listener.onHideContent(_key);
        }
    }

    //endregion
}
