/*
 * Displays an article's kicker, title, author and description in an info panel, and follows the
 * article's download so the panel can show waiting, initializing, progress or error states.
 * setArticle binds the article and fills the text views. setDistanceFromFocusArticle then either
 * schedules a 300 ms dwell check for the focused article or detaches everything through
 * removeContent. The dwell check and the handlers subscribe to and unsubscribe from signals on the
 * article, its PartDownload and the folio's FolioDownload, and they post the text changes they
 * make to the view. The executor and alert helper are injected during construction.
 */
package com.prilano.marketing.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.widget.ProgressBar;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.operation.BaseFolioDownload;
import com.prilano.marketing.library.operation.FolioDownload;
import com.prilano.marketing.library.operation.FolioDownloadProgress;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationState;
import com.prilano.marketing.library.operation.PartDownload;
import com.prilano.marketing.library.operation.PartDownload.Progress;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.AlertUtils;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Shows meta data of an article.
 */
public class ArticleInfoView extends LinearLayout {

    /**
     * Field initializers run after the LinearLayout constructor returns, so getResources already
     * works here. Both labels are loaded once per view and are used by the dwell check and the
     * article-change handler.
     */
    final String WAITING_TO_DOWNLOAD = getResources().getString(R.string.waiting_to_download_label);
    final String INITIALIZE_DOWNLOAD = getResources().getString(R.string.initialize_download_label);
    private final DpsLogCategory LOG_CAT = DpsLogCategory.FOLIO_VIEW;

    private Article _article;
    private ProgressBar _progressBar;
    private TextView _downloadState;
    /**
     * Last percent applied to the progress bar, from 0 to 100. The initial 0 lets the first
     * nonzero progress swap the state text for the bar.
     */
    private int _downloadPercent = 0;

    /**
     * Both injected fields stay null until bootstrapInjection runs in the constructor.
     */
    @Inject
    ScheduledExecutorService _executor;
    @Inject
    AlertUtils _alertUtils;

    public ArticleInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bootstrapInjection(context);
    }

    public ArticleInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bootstrapInjection(context);
    }

    /**
     * The cast throws ClassCastException unless the application context is a MainApplication; the
     * graph then fills _executor and _alertUtils.
     */
    private void bootstrapInjection(Context context) {
        ((MainApplication) context.getApplicationContext())
                .getApplicationGraph()
                .inject(this);
    }

    /**
     * Child views must already exist, since initContentView looks them up by id and dereferences
     * them. Call this before setDistanceFromFocusArticle or removeContent, because both
     * dereference _article.
     */
    public void setArticle(Article article) {
        _article = article;
        initContentView();
    }

    private void initContentView() {
        _downloadState = (TextView) findViewById(R.id.info_panel_indeterminate_text);
        _progressBar = (ProgressBar) findViewById(R.id.info_panel_article_download_progressbar);
        TextView kickerText = (TextView) findViewById(R.id.info_panel_article_kicker_text);
        kickerText.setText(_article.getKicker());
        TextView titleText = (TextView) findViewById(R.id.info_panel_article_title_text);
        titleText.setText(_article.getTitle());
        TextView authorText = (TextView) findViewById(R.id.info_panel_article_author_text);
        authorText.setText(_article.getAuthor());
        TextView descText = (TextView) findViewById(R.id.info_panel_article_description_text);
        descText.setText(_article.getDescription());

        // Only a PartDownload is tracked; any other operation, or null, leaves the state text and
        // progress bar as they are.
        Operation articleOperation = _article.getCurrentStateChangingOperation();
        if (articleOperation instanceof PartDownload) {
            addSignalHandlers((PartDownload) articleOperation);

            // Scenario when article is scrolled into view that this article is already being download.
            // Immediately display the right state and progress for this article.
            _articleDownloadStateChangeHandler.onDispatch((PartDownload) articleOperation);
            // Replayed progress follows the normal rule: for example, 0 of 0 total bytes computes
            // 0, which equals the initial _downloadPercent, so the view is unchanged.
            _articleDownloadProgressHandler.onDispatch((PartDownload) articleOperation);
        }

        DpsLog.d(LOG_CAT, "==============================================");
        DpsLog.d(LOG_CAT, "| article: %s", _article);
        DpsLog.d(LOG_CAT, "| kicker: %s", _article.getKicker());
        DpsLog.d(LOG_CAT, "| title: %s", _article.getTitle());
        DpsLog.d(LOG_CAT, "| author: %s", _article.getAuthor());
        DpsLog.d(LOG_CAT, "| desc: %s", _article.getDescription());
        DpsLog.d(LOG_CAT, "==============================================");
    }

    /**
     * Cancels a pending dwell check without interrupting one that is already running, then
     * detaches the article-change and download handlers. setArticle must have been called first.
     */
    public void removeContent(){
        if(_future != null) {
            _future.cancel(false);
        }
        _article.getChangedSignal().remove(_articleChangeHandler);
        Folio folio = _article.getFolio();
        Operation folioOperation = folio == null ? null : folio.getCurrentStateChangingOperation();
        if(folioOperation instanceof FolioDownload){
            ((FolioDownload) folioOperation).getWorkDoneSignal().remove(_folioDownloadDoneHandler);
        }

        Operation articleOperation = _article.getCurrentStateChangingOperation();
        if(articleOperation instanceof PartDownload){
            removeSignalHandlers((PartDownload)articleOperation);
        }
    }

    /**
     * Distance 0 means this view shows the focused article. Any other value, negative included,
     * runs removeContent.
     */
    public void setDistanceFromFocusArticle(int distance){
        if(distance == 0){
            // The dwell check runs on the executor 300 ms later unless removeContent cancels it
            // first. Each call replaces _future, so only the latest scheduled check can still be
            // cancelled.
            _future = _executor.schedule(_dwellingRunnable, 300L, TimeUnit.MILLISECONDS);
            // Immediately add progress handlers, so no progress is missed.
            Operation articleOperation = _article.getCurrentStateChangingOperation();
            if(articleOperation instanceof PartDownload){
                addSignalHandlers((PartDownload)articleOperation);
            }
        }else{
            removeContent();
        }
    }

    /**
     * Runs on an executor thread once the article has stayed focused. It watches the article for a
     * new operation, tracks an active download directly, and asks the folio download to prioritize
     * this article.
     */
    Runnable _dwellingRunnable = new Runnable() {
        @Override
        public void run() {
            // Added before the check so that a PartDownload assigned in between is still caught by
            // the change handler. It is removed again when an active download is found.
            _article.getChangedSignal().add(_articleChangeHandler);
            // Requirement:
            // When at least one article downloading is in progress, show "Initializing..." otherwise show "Waiting to downloading"

            Operation articleOperation = _article.getCurrentStateChangingOperation();
            // A suspended or cancelled download counts as idle, so the waiting label is shown
            // instead of tracking it.
            if(articleOperation instanceof PartDownload && !articleOperation.isSuspended() && !articleOperation.isCancelled()) {
                _article.getChangedSignal().remove(_articleChangeHandler);
                addSignalHandlers((PartDownload)articleOperation);
                // Scenario when the scrolling stops and finds that this article is already being download.
                // Immediately display the right state and progress for this article.
                _articleDownloadStateChangeHandler.onDispatch((PartDownload)articleOperation);
            }else {
                // Posted because this code runs off the view's thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        _downloadState.setText(WAITING_TO_DOWNLOAD);
                        _downloadState.setVisibility(View.VISIBLE);
                    }
                });
            }

            // ApplicationLogic: when the article comes to view, prioritize for immediate download!
            Operation operation = _article.getFolio().getCurrentStateChangingOperation();
            // Only a FolioDownload is prioritized; any other operation, including null, is logged
            // as an error.
            if(operation instanceof FolioDownload){
                final Operation folioOp = operation;
                (((FolioDownload)operation).getWorkDoneSignal()).add(_folioDownloadDoneHandler);
                (((FolioDownload)operation)).prioritizeArticle(_article);
                // The alert helper is called only for PAUSED or FAILED. It receives two callbacks:
                // the first resumes the folio download and the second hides the state text.
                if(operation.getState() == OperationState.PAUSED || operation.getState() == OperationState.FAILED){
                    // Encourage user to continue the download if communicating over metered network.
                    _alertUtils.warnUserIfMeteredConnectionBeforeDownload(
                            new Runnable() {
                                @Override
                                public void run() {
                                    folioOp.resume();
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    _downloadState.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                }
            }else {
                DpsLog.e(LOG_CAT, "Folio download cannot be null unless ArticleInfoView is alive. %s, %s",_article.getId(),operation);
            }
        }
    };

    /**
     * Latest scheduled dwell check. It is null until the article is first focused, which is why
     * removeContent checks it.
     */
    ScheduledFuture<?> _future;
    /**
     * Shows the user-facing message of a failed folio download when its throwable is a
     * ViewerException and the message is not null; other states and errors are ignored. The dwell
     * check adds it, and removeContent or the article's done handler removes it.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

        @Override
        public void onDispatch(Operation<FolioDownloadProgress> value) {
            if (value.getState() == OperationState.FAILED) {
                Throwable t = value.getThrowable();
                if(t instanceof ViewerException) {
                    final String msg = ((ViewerException) t).getUserFacingErrorMessage();
                    if(msg!=null){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                _downloadState.setText(msg);
                                _downloadState.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
    };

    private Signal.Handler<Operation<PartDownload.Progress>> _articleDownloadProgressHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {

        @Override
        public void onDispatch(Operation<PartDownload.Progress> value) {
            Progress progressDetail = value.getProgress();
            // returns integer between 0 and 100
            final int progress = progressDetail.getTotalBytes() == 0 ? 0 : (int)((progressDetail.getBytesDownloaded() * 100) / progressDetail.getTotalBytes());

            // For example, 512 of 2048 bytes gives 25. If _downloadPercent was 0, the state text
            // is hidden and the bar shown, then the bar moves to 25. An event with an unchanged
            // percent does nothing.
            if (progress != _downloadPercent) {
                // The swap is also posted while the state text is still visible, such as after the
                // initializing label or an error message.
                if (_downloadPercent == 0 || _downloadState.getVisibility() == View.VISIBLE) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            _downloadState.setVisibility(View.INVISIBLE);
                            _progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }

                _downloadPercent = progress;
                // At 100 the bar switches to indeterminate instead of showing a full value.
                if(_downloadPercent < 100){
                    _progressBar.setIndeterminate(false);
                    _progressBar.setProgress(progress);
                }else{
                    _progressBar.setIndeterminate(true);
                }
            }
        }
    };

    /**
     * Logs every state change. Only a FAILED download whose throwable is a ViewerException changes
     * the view, by posting its user-facing message.
     */
    private final Signal.Handler<Operation<PartDownload.Progress>> _articleDownloadStateChangeHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
        @Override
        public void onDispatch(Operation<Progress> value) {
            DpsLog.d(LOG_CAT, "article (%s) download state is %s", _article, value.getState().toString());
            if(value.getState() == OperationState.FAILED) {
                Throwable t = value.getThrowable();
                if(t instanceof ViewerException) {
                    final String errorMsg = ((ViewerException) t).getUserFacingErrorMessage();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            _downloadState.setText(errorMsg);
                            _downloadState.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    };

    /**
     * Fires on the PartDownload's removed signal, so the value is cast back to PartDownload. It
     * detaches all three download handlers and takes the folio handler off the folio download's
     * work-done signal, so later folio failures no longer show in this view.
     */
    private Signal.Handler<Operation<PartDownload.Progress>> _articleDownloadDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
        @Override
        public void onDispatch(Operation<Progress> value) {
            removeSignalHandlers((PartDownload) value);

            DpsLog.d(LOG_CAT, "article (%s) download is done", _article);
            Folio folio = _article.getFolio();
            if(folio != null){
                Operation operation = folio.getCurrentStateChangingOperation();
                if(operation instanceof BaseFolioDownload) {
                    (((BaseFolioDownload)operation).getWorkDoneSignal()).remove(_folioDownloadDoneHandler);
                }
            }
        }
    };

    /**
     * Waits for the article's currentStateChangingOperation to become a PartDownload. It then
     * starts tracking that download, posts the initializing label and removes itself, so only the
     * first download to appear after the dwell check is picked up.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> value) {
            for(PropertyChange<Article> change : value) {
                final String propertyName = change.getPropertyName();

                if (propertyName.equals("currentStateChangingOperation")) {
                    // Cast without a check, so the new value must be an Operation or null; null
                    // fails the instanceof test.
                    Operation articleOperation = (Operation) change.getNewValue();
                    if(articleOperation instanceof PartDownload) {
                        addSignalHandlers((PartDownload) articleOperation);
                        // Requirement:
                        // When at least one article downloading is in progress, show "Initializing..." otherwise show "Waiting to downloading"
                        post(new Runnable() {
                            @Override
                            public void run() {
                                _downloadState.setText(INITIALIZE_DOWNLOAD);
                                _downloadState.setVisibility(View.VISIBLE);
                            }
                        });

                        _article.getChangedSignal().remove(_articleChangeHandler);

                        DpsLog.d(LOG_CAT, "article (%s) download operation is initiated.", _article);
                    }
                }
            }
        }
    };

    /**
     * Subscribes the state, progress and done handlers. removeSignalHandlers undoes exactly these
     * three, and the done handler calls it when the download is removed.
     */
    private void addSignalHandlers(PartDownload articleOperation){
        articleOperation.getStateChangeSignal().add(_articleDownloadStateChangeHandler);
        articleOperation.getProgressSignal().add(_articleDownloadProgressHandler);
        articleOperation.getRemovedSignal().add(_articleDownloadDoneHandler);
    }

    private void removeSignalHandlers(PartDownload articleOperation){
        articleOperation.getStateChangeSignal().remove(_articleDownloadStateChangeHandler);
        articleOperation.getProgressSignal().remove(_articleDownloadProgressHandler);
        articleOperation.getRemovedSignal().remove(_articleDownloadDoneHandler);
    }
}
