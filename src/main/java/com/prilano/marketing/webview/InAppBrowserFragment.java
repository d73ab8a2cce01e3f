/*
 * Hosts an in-app browser made of a WebView inflated from a layout and action-bar buttons for
 * back, forward, cancel/refresh and opening externally. Dependencies are injected from the
 * application graph in the constructor. The first onCreateView builds and configures the WebView
 * and loads the URL from the hosting activity's intent, and later calls reuse that same container.
 * The WebChromeClient reports load progress, which drives the progress bar, the cancel/refresh
 * icon and whether the navigation buttons are enabled. onDestroy tears the WebView down and clears
 * the container, so a later onCreateView inflates a fresh one.
 */
package com.prilano.marketing.webview;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adobe.widget.ProgressBar;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.web.WebViewUtils;

import javax.inject.Inject;

/**
 * Fragment class that displays the overall UI of the in-app browser.
 */
public class InAppBrowserFragment extends Fragment {
    @Inject
    WebViewUtils _webViewUtils;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    WebViewClientFactory _webViewClientFactory;

    // Views for this fragment.
    private ViewGroup _containerView = null;
    private WebView _webView = null;
    private ProgressBar _progressBar = null;
    private ImageButton _backButton = null;
    private ImageButton _forwardButton = null;
    private ImageButton _cancelRefreshButton = null;
    private ImageButton _externalButton = null;

    private String _url = null;

    /**
     * Reloads when progress reports 100 and stops loading otherwise, matching the icon that
     * updateProgress shows at the same threshold.
     */
    private final OnClickListener _cancelRefreshClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_webView.getProgress() == 100) {
                _webView.reload();
            } else {
                _webView.stopLoading();
            }
        }
    };

    /**
     * Going back changes the history position, so the button states are refreshed at once; later
     * progress callbacks refresh them again.
     */
    private final OnClickListener _goBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            _webView.goBack();
            updateNavigationButtons();
        }
    };

    private final OnClickListener _goForwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            _webView.goForward();
            updateNavigationButtons();
        }
    };

    /**
     * Passes the page currently shown, which may differ from the URL first loaded after in-page
     * navigation, to the external handler as a Uri.
     */
    private final OnClickListener _openExternalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
        }
    };

    /**
     * Each progress callback feeds both updateProgress and updateNavigationButtons, so these
     * controls follow every load the WebView makes, including link clicks inside the page.
     */
    private final WebChromeClient _webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            updateNavigationButtons();
        }
    };

    /**
     * Injection runs in the constructor, so the application and its graph must already exist
     * whenever the fragment is instantiated, including when the framework recreates it.
     */
    public InAppBrowserFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onDestroy() {
        // Load a blank page so the WebView stops what it was showing.
        _webView.loadUrl("about:blank");
        _webView.destroy();
        // Clearing the container makes any later onCreateView inflate and configure a new WebView
        // instead of returning the destroyed one.
        _containerView = null;

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (_containerView != null) {
            // Container already exists - reuse it instead of re-inflating.
            // Return the container view, but first make sure it is detached from its old parent.
            // Only detach if it was already attached.
            if (_containerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) _containerView.getParent()).removeView(_containerView);
            }
            // A view can have only one parent, so the retained container is detached above before
            // it is returned; the action bar is still rebuilt so new buttons are bound to the
            // existing WebView and reflect its current history and progress.
            updateActionBar(inflater);

            return _containerView;
        }

        _containerView = (ViewGroup) inflater.inflate(R.layout.in_app_browser, null);
        // _webView must be assigned before updateActionBar runs, because that method reads its
        // history and progress through updateNavigationButtons and updateProgress.
        _webView = (WebView) _containerView.findViewById(R.id.web_view);
        _progressBar = (ProgressBar) _containerView.findViewById(R.id.progress_bar);

        updateActionBar(inflater);

        // Shared viewer configuration is applied first, then the settings below turn on overview
        // mode, a wide viewport and pinch zoom with the on-screen zoom controls hidden.
        _webViewUtils.applyViewerConfig(_webView);

        _webView.getSettings().setLoadWithOverviewMode(true);
        _webView.getSettings().setUseWideViewPort(true);
        _webView.getSettings().setSupportZoom(true);
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setDisplayZoomControls(false);
        // Each newly inflated view gets a new client from the factory, while progress reporting
        // comes from this fragment's single chrome client.
        _webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient());
        _webView.setWebChromeClient(_webChromeClient);

        // Requires the hosting activity's intent to carry a string extra named "url", and that
        // page starts loading immediately.
        _url = getActivity().getIntent().getExtras().getString("url");

        _webView.loadUrl(_url);

        return _containerView;
    }

    /**
     * Populate the content of the action bar.
     *
     * @param inflater
     *            - used to inflate content parent.
     */
    private void updateActionBar(LayoutInflater inflater) {
        // Passing 0 with a mask clears those display bits, so home and title are hidden; a freshly
        // inflated custom view then replaces the previous one, and all button fields are
        // reassigned to its buttons.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowCustomEnabled(true);

        View content = inflater.inflate(R.layout.in_app_browser_actionbar_content, null);
        actionBar.setCustomView(content);

        _backButton = (ImageButton) content.findViewById(R.id.action_go_back);
        _backButton.setOnClickListener(_goBackClickListener);

        _forwardButton = (ImageButton) content.findViewById(R.id.action_go_forward);
        _forwardButton.setOnClickListener(_goForwardClickListener);
        // Refreshed as soon as the buttons exist, so they show the WebView's current history
        // before any new progress callback arrives.
        updateNavigationButtons();

        _cancelRefreshButton = (ImageButton) content.findViewById(R.id.action_cancel_refresh);
        _cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
        // Seeds the cancel/refresh icon and the bar from the current progress; on a reused view
        // that finished loading, 100 selects the refresh icon.
        updateProgress(_webView.getProgress());

        _externalButton = (ImageButton) content.findViewById(R.id.action_open_external);
        _externalButton.setOnClickListener(_openExternalClickListener);
    }

    /**
     * Update whether back/forward buttons are enabled, based on the state of the WebView.
     */
    private void updateNavigationButtons() {
        _backButton.setEnabled(_webView.canGoBack());
        _forwardButton.setEnabled(_webView.canGoForward());
    }

    /**
     * Updates the progress indicator and "cancel/refresh" button, based on the given progress
     * value.
     */
    private void updateProgress(int newProgress) {
        // Ignore progress updates while the fragment is not added.
        if (!isAdded()) {
            // Returning early also skips the getResources calls below, which need the fragment
            // attached to an activity.
            return;
        }

        // The bar is shown and the cancel icon set only when a value below 100 arrives while the
        // bar is hidden, so repeated values just move the bar: 30 then 60 shows it once, and 100
        // hides it and swaps in the refresh icon.
        if (newProgress < 100 && _progressBar.getVisibility() == View.GONE) {
            _progressBar.setVisibility(View.VISIBLE);
            // If WebView is loading a page, then set button resource to cancel icon.
            _cancelRefreshButton.setImageResource(R.drawable.ic_close);
            _cancelRefreshButton.setContentDescription(getResources().getString(R.string.web_view_cancel));
        }
        _progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            _progressBar.setVisibility(View.GONE);
            // If WebView has finished, then set button resource to refresh icon.
            _cancelRefreshButton.setImageResource(R.drawable.ic_refresh);
            _cancelRefreshButton.setContentDescription(getResources().getString(R.string.web_view_reload));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The WebView exists only after the first onCreateView, so pause and resume are forwarded
        // only once it has been created.
        if (_webView != null) {
            _webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_webView != null) {
            _webView.onResume();
        }
    }
}
