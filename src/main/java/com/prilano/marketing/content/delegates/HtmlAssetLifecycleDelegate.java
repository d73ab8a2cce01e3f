/*
 * Loads and unloads an HtmlAssetView's content as lifecycle events arrive: NEAR and IN_VIEW load,
 * OUTSIDE and EXIT_FAR unload, and losing focus forces a reload or unloads, depending on state.
 * onFar is not overridden, so moving to FAR only updates state and priority. Each load or unload
 * is posted to the view's message queue after both pending runnables are removed, so only the
 * latest request runs.
 */
package com.prilano.marketing.content.delegates;

import com.prilano.marketing.content.HtmlAssetView;
import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.signal.SignalFactory;

public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate {

    private final HtmlAssetView _htmlAssetView;

    private final Object _loadContentLock = new Object();
    /**
     * The same Runnable instances are reused so removeCallbacks can find them by identity.
     */
    private Runnable _loadRunnable = new Runnable() {
        @Override
        public void run() {
            _htmlAssetView.loadContent();
        }
    };
    private Runnable _unloadRunnable = new Runnable() {
        @Override
        public void run() {
            _htmlAssetView.unloadContent();
        }
    };

    HtmlAssetLifecycleDelegate(final HtmlAssetView htmlAssetView, final LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        super(htmlAssetView, contentType, signalFactory);
        _htmlAssetView = htmlAssetView;
    }

    @Override
    public void onInView() {
        // super runs first so state and load priority are current before the load is posted.
        super.onInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
        loadContent();
    }

    @Override
    public void onNear(int subPriority, WindowLocation location) {
        super.onNear(subPriority, location);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");
        loadContent();
    }

    @Override
    public void onOutside() {
        super.onOutside();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
        unloadContent();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
        unloadContent();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

        // If this HTML Asset is in a state past OUTSIDE (FAR, NEAR or IN_VIEW), force the next reload as opposed to unloading the WebView completely
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
            _htmlAssetView.forceNextReload();
        } else {
            unloadContent();
        }
    }

    private void loadContent() {
        postExclusively(_loadRunnable);
    }

    private void unloadContent() {
        postExclusively(_unloadRunnable);
    }

    private void postExclusively(Runnable runnable) {
        // Synchronize load/unload actions so that only the latest one stays posted
        synchronized (_loadContentLock) {
            removeSupercededCallbacks();
            _htmlAssetView.post(runnable);
        }
    }

    /**
     * Remove the callbacks that this action effectively supercedes
     */
    private void removeSupercededCallbacks() {
        _htmlAssetView.removeCallbacks(_unloadRunnable);
        _htmlAssetView.removeCallbacks(_loadRunnable);
    }
}
