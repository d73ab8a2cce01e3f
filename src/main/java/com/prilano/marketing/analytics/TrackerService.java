package com.prilano.marketing.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.google.common.base.Strings;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ConfigurationUtils;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.Version;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * TrackerService is a very basic implementation for logging Analytics metrics.
 * It is the core of the TrackEvent system and should only be used through TrackEvent.
 *
 * This class runs all the pre-processing for the metrics and then dispatches a signal
 * so any observing class can listen for TrackEvents.
 *
 * This class is NOT thread-safe! You cannot call it from multiple threads
 *   and expect it to work.
 * It needs to be kept simple to run as fast as possible and not delay anything.
 */
@Singleton
public class TrackerService
        implements Application.ActivityLifecycleCallbacks, SharedPreferences.OnSharedPreferenceChangeListener, Handler.Callback {

    // Shortcuts for reducing chatter.
    private static final String ANALYTICS_ACCOUNT_ID_KEY = "Analytics/AccountId";
    private static final String ANALYTICS_PUBLICATION_ID_KEY = "Analytics/PublicationId";
    private static final String ANALYTICS_SEGMENT_ID_KEY = "Analytics/SegmentId";
    private static final String ANALYTICS_SHOW_OPTIN_DIALOG_KEY = "Analytics/ShowOptInDialog";

    // Marketing Cloud / SC server
    private static final String OMNITURE_TRACKER_SERVER = "dps.sc.omtrdc.net";

    // Default values
    private static final String CHAR_SET = "UTF-8";
    private static final String CURRENCY_CODE = "USD";

    // Report Suite always tracked on
    private static final String REPORT_SUITE_ID_BASE = "adp.sj.sec";

    // Flag to avoid stopping folio activity unnecessarily when it's just changing configuration
    // It's set in onActivityStopped if the folio activity is recreating due to change in configuration
    // and flipped back to false in onActivityResumed
    private boolean _folioActivityChangingConfiguration;

    /**
     * Created lazily on first enabled check and never torn down.
     */
    private HandlerThread _thread;
    private Handler _handler;

    private SignalFactory.SignalImpl<TrackEvent> _eventSignal;
    private SignalFactory.SignalImpl<Boolean> _trackerEnabledStatusSignal;
    /**
     * Boxed so null can mean "not yet evaluated".
     */
    private volatile Boolean _analyticsEnabled = null;

    // Per publication ID values
    private String _publicationId;
    private String _segmentId;
    private String _visitorId;
    private String _viewerVersion;
    private String _appVersion;
    private String _osVersions;
    private AnalyticsMarketPlace _distributionChannel;
    private AnalyticsMarketPlace _marketplace;
    private ViewerType _viewerType;
    private String _charSet;
    private String _currencyCode;
    private String _reportSuiteId;
    private String _trackerServer;
    private String _folioId;
    private String _folioName;
    private PurchaseType _entitlementCategory;
    private String _subscriberId;
    private String _subscriberType;
    private String _contentTitle;
    private boolean _isStackAd;
    private int _stackIndex;
    private int _screenIndex;
    private LayoutType _folioLayoutType;
    private SupportedOrientations _folioSupportedOrientations;

    //Injected dependencies
    @Inject
    SettingsService _settingsService;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    OmnitureTracker _defaultTracker;

    @Inject
    PreferencesService _preferenceService;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    public TrackerService(PreferencesService preferencesService, SignalFactory signalFactory) {

        // From construction onward, every activity lifecycle transition in the app reaches the
        // callbacks below, even while analytics is disabled.
        MainApplication.getApplication().registerActivityLifecycleCallbacks(this);

        _preferenceService = preferencesService;
        _preferenceService.registerOnChangedListener(this);
        _signalFactory = signalFactory;
        // The enabled-status signal is created here, unlike the event signal, so
        // getTrackerEnabledSignal can be observed before the tracker is first initialized.
        _trackerEnabledStatusSignal = _signalFactory.createSignal();
    }

    /**
     * checkAnalyticsEnabledAndInitIfNeeded is the basic check that verifies if Analytics is enabled,
     * and if so, it initializes the thread and listeners the FIRST time and fills in some basic properties.
     *
     * Upon this function returning "true", the caller can safely assume that
     * _handler and _eventSignal have valid values.
     * @return boolean was the Analytics enabled?
     */
    private boolean checkAnalyticsEnabledAndInitIfNeeded()
    {
        // A null _analyticsEnabled means not yet evaluated. The result is cached until
        // setTrackerEnabled clears it, so preference or config changes are not seen before that.
        Boolean enabled = _analyticsEnabled;
        if (enabled == null) {
            enabled = checkAnalyticsEnabled();
            _analyticsEnabled = enabled;
        }
        if (!enabled) {
            return false;
        }

        // Early exit if _handler is already valid.
        if (_handler != null) {
            return true;
        }

        DpsLog.d(DpsLogCategory.ANALYTICS, "Tracking event: Starting, thread loop created.");
        // This happens only once, while _handler is not set yet
        // _handler is used to write to the background thread
        _thread = new HandlerThread("TrackerService Thread");
        _thread.start();
        Looper looper = _thread.getLooper();
        _handler = new Handler(looper, this);
        _eventSignal = _signalFactory.createSignal();
        _eventSignal.add(_defaultTracker);

        // Properties are read from the settings only here, on first successful init. Settings that
        // change afterwards do not reach events unless a setter is called.
        initTrackerServiceProperties();
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Context context = MainApplication.getAppContext();
        String trackerPreferenceKey = context.getString(R.string.preference_analytics_enabled);

        // Matches any key that contains the tracker preference key as a substring, not only an
        // exact match.
        if (key.contains(trackerPreferenceKey)) {
            setTrackerEnabled(sharedPreferences.getBoolean(trackerPreferenceKey, false));
            // getTrackerEnabled re-evaluates after the reset above, so observers get the fresh
            // value, and it may start the tracker thread.
            _trackerEnabledStatusSignal.dispatch(getTrackerEnabled());
        }
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledStatusSignal;
    }

    /**
     * checkAnalyticsEnabled returns whether Analytics is going to track events or not.
     * If the opt-in dialog is configured, the current User Opt-In preference must be enabled.
     * This function also returns false if the config contains no Analytics account ID.
     * @return
     */
    private Boolean checkAnalyticsEnabled()
    {
        Boolean preferenceSetting = _preferenceService.getBoolean(R.string.preference_analytics_enabled);
        Boolean showOptInDialog = _settingsService.getBoolean(ANALYTICS_SHOW_OPTIN_DIALOG_KEY);

        // The user has not opted in
        if (showOptInDialog != null && showOptInDialog && (preferenceSetting == null || !preferenceSetting))
            return false;

        // No Account ID means no analytics tracking
        String accountConfig = _settingsService.getString(ANALYTICS_ACCOUNT_ID_KEY);
        // Only a missing account ID disables tracking; an empty string still enables it, and the
        // report suite is then just the base ID.
        if (accountConfig == null)
            return false;

        return true;
    }

    /**
     * Forces the enabled state to be evaluated again and reports the tracker as enabled when it is turned on.
     */
    protected void setTrackerEnabled(boolean enabled) {
        // Clearing the cache forces the next check to re-evaluate. The handler thread, if already
        // created, is kept either way.
        _analyticsEnabled = null;
        // When enabled, the state is re-evaluated at once and an ANALYTICS_ENABLED event is
        // queued. Nothing is sent on disable.
        if (enabled) {
            trackAnalyticsEnabled();
        }
    }

    /**
     * This will tell observers if the Tracker is ready to run or not.
     * Since the observable is set when the tracker starts, should someone listen to
     * the observable before then, they'll get the false status, when it actually is true.
     * This call makes sure that if an observer wants to ask for the status, they can.
     * @return
     */
    public boolean getTrackerEnabled() {
        return checkAnalyticsEnabledAndInitIfNeeded();
    }

    /**
     * handleMessage dispatches the TrackEvent carried by the message to the observers,
     * after ensuring proper initialization of the tracker.
     * @return was the message handled?
     */
    @Override
    public boolean handleMessage(Message message) {
        // Runs on the tracker thread. The check is repeated here, so an event queued before
        // analytics was turned off is dropped (false) when handled afterwards.
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        // 1 is the only message code used; every sender calls obtainMessage(1, event) with a
        // TrackEvent as obj.
        if (message.what == 1) {
            _eventSignal.dispatch((TrackEvent)message.obj);
            // We have handled this message.
            return true;
        }
        return false;
    }

    /**
     * initTrackerServiceProperties sets up the initial values for the Analytics
     * tracker.
     * Segment ID defaults to nothing.
     * The report suite ID always contains ours, plus the configured account ID if there is one.
     *
     * PublicationId defaults to the packageName and the configuration can override it.
     *
     * VisitorId is the device ID number.
     *
     * MarketPlace is set from the marketplace of the configuration.
     * DistributionChannel is derived from the installer package.
     * ViewerType is development or distribution, depending on the build.
     * OsVersions is sent as the verbatim release string.
     */
    private void initTrackerServiceProperties() {

        AnalyticsMarketPlace marketPlace = AnalyticsMarketPlace.getAnalyticsMarketplace(_settingsService.getMarketplace());

        String reportSuiteId = _settingsService.getString(ANALYTICS_ACCOUNT_ID_KEY);
        // Trimmed before being appended to the base report suite ID; a missing ID yields only the
        // base.
        if (reportSuiteId != null)
            setReportSuiteId(reportSuiteId.trim());
        else
            setReportSuiteId("");

        String segmentId = _settingsService.getString(ANALYTICS_SEGMENT_ID_KEY);
        // Left null when not configured.
        if (segmentId != null)
            setSegmentId(segmentId.trim());

        String publicationId;

        Context applicationContext = MainApplication.getAppContext();

        publicationId = _settingsService.getString(ANALYTICS_PUBLICATION_ID_KEY);
        // Falls back to the package name; a configured value is trimmed the same way.
        if (null == publicationId)
            publicationId = applicationContext.getPackageName();

        setPublicationId(publicationId.trim());


        String packageName = applicationContext.getPackageName();
        PackageManager packageManager = applicationContext.getPackageManager();
        // The installer name can be null when the installer is unknown; the mapping below receives
        // it as is.
        String distributionChannelName = packageManager.getInstallerPackageName(packageName);
        AnalyticsMarketPlace distributionChannel = AnalyticsMarketPlace.getDistributionChannel(distributionChannelName);

        if (ConfigurationUtils.isDevelopmentBuild(applicationContext)) {
            setViewerType(ViewerType.DEVELOPMENT);
        } else {
            setViewerType(ViewerType.DISTRIBUTION);
        }
        setAppVersion(_deviceUtils.getMarketingVersion());
        setOsVersion(Build.VERSION.RELEASE + "");
        setDistributionChannel(distributionChannel);

        setMarketplace(marketPlace);
        setViewerVersion(MainApplication.VIEWER_VERSION);
        setVisitorId(_deviceUtils.getDeviceId());
        setCharSet(CHAR_SET);
        setCurrencyCode(CURRENCY_CODE);

        setTrackerServer(OMNITURE_TRACKER_SERVER);
    }

    /**
     * trackAnalyticsEnabled, called when the tracker gets enabled, to report that the tracker is enabled
     * and ready to listen to events.
     * @return Did the message get queued successfully?
     */
    private boolean trackAnalyticsEnabled() {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }
        // Refreshed before the event is built so its networkStatus reflects the current
        // connection.
        _networkUtils.updateNetworkInfo();

        TrackEvent event = getBasicEvent(TrackEventType.ANALYTICS_ENABLED);
        // Requires a current activity, because getLocalClassName is called on it in the next line.
        event.activity = MainApplication.getCurrentActivity();
        event.activityClassName = event.activity.getLocalClassName();
        Message msg = _handler.obtainMessage(1, event);
        return _handler.sendMessage(msg);
    }

    private boolean trackActivityStarted(Activity activity)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }
        _networkUtils.updateNetworkInfo();

        // A null activity queues nothing and returns false, after the network info has already
        // been refreshed.
        if(activity != null)
        {
            TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_START);
            event.activity = activity;
            event.activityClassName = activity.getLocalClassName();
            Message msg = _handler.obtainMessage(1, event);
            return _handler.sendMessage(msg);
        }
        return false;
    }

    private boolean trackActivityPaused(Activity activity)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_PAUSE);
        event.activity = activity;
        event.activityClassName = activity.getLocalClassName();
        Message msg = _handler.obtainMessage(1, event);
        return _handler.sendMessage(msg);
    }

    private boolean trackActivityResumed(Activity activity)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_RESUME);
        event.activity = activity;
        event.activityClassName = activity.getLocalClassName();
        Message msg = _handler.obtainMessage(1, event);
        return _handler.sendMessage(msg);
    }

    /**
     * Stop and destroy events carry only the class name and configuration-change flag;
     * event.activity stays unset.
     */
    private boolean trackActivityStopped(String activityClassName, boolean isChangingConfiguration)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_STOP);
        event.activityClassName = activityClassName;
        event.isChangingConfigurations = isChangingConfiguration;
        Message msg = _handler.obtainMessage(1, event);
        return _handler.sendMessage(msg);
    }

    private boolean trackActivityDestroyed(String activityClassName, boolean isChangingConfiguration)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_DESTROYED);
        event.activityClassName = activityClassName;
        event.isChangingConfigurations = isChangingConfiguration;
        Message msg = _handler.obtainMessage(1, event);
        return _handler.sendMessage(msg);
    }

    /**
     * Maps the display rotation to an orientation relative to the device's natural orientation.
     * Example: a natural-portrait device at ROTATION_90 gives LANDSCAPE; on devices matched by the
     * manufacturer and model check, 90 and 270 are swapped.
     */
    private AnalyticsOrientation getOrientation(Boolean toFolio) {
        // may be different than default device orientation
        int currRot = _deviceUtils.getCurrentRotation();
        boolean needKindleFlip = Build.MANUFACTURER.equals("Amazon") && !Build.MODEL.equals("Kindle Fire") && !Build.MODEL.equals("KFOT");
        Orientation defaultRot = _deviceUtils.getDefaultOrientation();

        // Stays OTHER when the natural orientation is neither portrait nor landscape, or the
        // rotation is not one of the four Surface constants.
        AnalyticsOrientation orientation = AnalyticsOrientation.OTHER;

        if (defaultRot == Orientation.PORTRAIT) {
            switch (currRot) {
                case Surface.ROTATION_0:
                    orientation = AnalyticsOrientation.PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = needKindleFlip ? AnalyticsOrientation.LANDSCAPE_FLIPPED : AnalyticsOrientation.LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
                    break;
                case Surface.ROTATION_270:
                    orientation = needKindleFlip ? AnalyticsOrientation.LANDSCAPE : AnalyticsOrientation.LANDSCAPE_FLIPPED;
                    break;
            }
        } else if (defaultRot == Orientation.LANDSCAPE) {
            switch (currRot) {
                case Surface.ROTATION_0:
                    orientation = AnalyticsOrientation.LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = AnalyticsOrientation.PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
                    break;
                case Surface.ROTATION_270:
                    orientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
                    break;
            }
        }

        // For folio events, the raw orientation is adjusted against the supported orientations
        // last passed to setFolio.
        if (toFolio)
            return AnalyticsEventHelper.getOrientationForFolio(_folioSupportedOrientations, orientation);
        else
            return orientation;
    }

    /**
     * sendTrackEvent queues the TrackEvent on the background thread, which then dispatches it.
     * If Analytics is disabled, it returns false.
     * @param event
     * @return was the event sent to the dispatcher?
     */
    private boolean sendTrackEvent(TrackEvent event) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        Message msg = _handler.obtainMessage(1, event);
        return _handler.sendMessage(msg);
    }

    /**
     * getBasicEvent fills the basic values for the entire set of events in the system.
     * There are exceptions to this rule, where the underlying function needs to set its
     * values stand-alone.
     * @param eventType
     * @return
     */
    TrackEvent getBasicEvent(TrackEventType eventType)
    {
        TrackEvent event = new TrackEvent(eventType);

        // Folio-related types also take the current folio and article state held by setFolio,
        // setArticleInformation and trackFolioContentView.
        Boolean isFolioEvent = TrackEventType.isFolioRelatedEvent(eventType);

        event.publicationId = _publicationId;
        event.segmentId = _segmentId;
        event.visitorId = _visitorId;
        event.viewerVersion = _viewerVersion;
        event.applicationVersion = _appVersion;
        event.osVersion = _osVersions;
        event.marketplace = _marketplace;
        event.distributionChannel = _distributionChannel;
        event.viewerType = _viewerType;
        event.currencyCode = _currencyCode;
        event.charSet = _charSet;
        event.reportSuiteId = _reportSuiteId;
        event.trackerServer = _trackerServer;
        event.networkStatus = _networkUtils.isOnline() ? NetworkStatus.ONLINE : NetworkStatus.OFFLINE;
        event.orientation = getOrientation(isFolioEvent);
        if (isFolioEvent) {
            // Indexes are sent as strings; before any article or content view they are "0".
            event.stackId = String.valueOf(_stackIndex);
            event.folioFulfillmentId = _folioId;
            event.folioName = _folioName;
            event.screenId = String.valueOf(_screenIndex);
            event.purchaseType = _entitlementCategory;
            event.subscriberId = _subscriberId;
            event.subscriberType = _subscriberType;
            event.contentTitle = _contentTitle;
            event.folioLayoutType = _folioLayoutType;
            event.folioSupportedOrientations = _folioSupportedOrientations;
            // The content title goes to adTitle or stackTitle, never both; for ads it already
            // carries the "AD: " prefix.
            if (_isStackAd)
                event.adTitle = _contentTitle;
            else
                event.stackTitle = _contentTitle;
        }
        return event;
    }

    /**
     * Engagement defaults to USER_INITIATED; callers may overwrite it.
     */
    TrackEvent getBasicOverlayEvent(TrackEventType eventType, String objectName, OverlayType objectType) {
        TrackEvent event = getBasicEvent(eventType);
        event.overlayName = objectName;
        event.overlayType = objectType;
        event.engagementType = EngagementType.USER_INITIATED;   // default value
        return event;
    }

    public void setPublicationId(String publicationId) {
        _publicationId = publicationId;
    }

    public void setSegmentId(String segmentId) {
        _segmentId = segmentId;
    }

    public void setVisitorId(String visitorId) {
        _visitorId = visitorId;
    }

    public void setViewerVersion(Version version) { _viewerVersion = version.toString(); }

    public void setAppVersion(String appVersion) {_appVersion = appVersion; }

    public void setOsVersion(String osVersion) {_osVersions = osVersion; }

    public void setDistributionChannel(AnalyticsMarketPlace distributionChannel) {
        _distributionChannel = distributionChannel;
    }

    public void setMarketplace(AnalyticsMarketPlace marketplace) {
        _marketplace = marketplace;
    }

    public void setViewerType(ViewerType viewerType) {
        _viewerType = viewerType;
    }

    public void setCharSet(String charSet) {
        _charSet = charSet;
    }

    public void setCurrencyCode(String currencyCode) {
        _currencyCode = currencyCode;
    }

    /**
     * Example: with "x" configured, the value becomes the base ID followed by ",x". Null or empty
     * leaves only the base ID; whitespace is not trimmed here.
     */
    public void setReportSuiteId(String reportSuiteId) {
        // Determine the report suite ids we should track on.
        // We add the one from the config if it is set.
        _reportSuiteId = REPORT_SUITE_ID_BASE;
        if ((reportSuiteId != null) && (reportSuiteId.length() > 0)) {
            _reportSuiteId += "," + reportSuiteId;
        }
    }

    public void setTrackerServer(String trackerServer) {
        _trackerServer = trackerServer;
    }

    /**
     * This folio state is kept for every later folio event until the next call; nothing clears it.
     */
    public void setFolio(String folioFulfillmentId, String folioName, PurchaseType purchaseType,
                         String subscriberId, String subscriberType, SupportedOrientations supportedOrientations) {
        _folioId = folioFulfillmentId;
        _folioName = folioName;
        _entitlementCategory = purchaseType;
        _subscriberId = subscriberId;
        _subscriberType = subscriberType;
        _folioSupportedOrientations = supportedOrientations;
    }

    public void setArticleInformation(String contentTitle, Boolean isStackAd, int stackIndex, LayoutType layoutType) {
        // For ads the stored title gets a prefix, e.g. "Cover" becomes "AD: Cover".
        if (isStackAd)
            _contentTitle = "AD: " + contentTitle;
        else
            _contentTitle = contentTitle;
        _isStackAd = isStackAd;
        _stackIndex = stackIndex;
        _folioLayoutType = layoutType;
    }

    /**
     * trackFolioContentView is used to report to the Analytics system that a new folio, ad, or screen
     * has been displayed to the customer.
     * The event also carries FOLIO_AD_VIEW or FOLIO_EDIT_VIEW, depending on whether the current stack is an ad.
     * @param contentIndex which index was viewed.
     * @return
     */
    public boolean trackFolioContentView(int contentIndex) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }
        // Set before building the event so it carries the new screen. Later overlay starts at the
        // current position use it too.
        _screenIndex = contentIndex;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_CONTENT_VIEW);
        if (_isStackAd) {
            // The event carries FOLIO_CONTENT_VIEW plus exactly one of these types.
            event.eventTypes.add(TrackEventType.FOLIO_AD_VIEW);
        } else {
            event.eventTypes.add(TrackEventType.FOLIO_EDIT_VIEW);
        }

        return sendTrackEvent(event);
    }

    /**
     * trackFolioPurchase records a folio purchase event without the extra custom values.
     * @param event The type of the event.
     * @param category the purchase type
     * @param productId the product ID
     * @param id the folio ID
     * @param name the issue name if possible, some identifying name.
     * @param formattedPrice the formatted price the user paid for the folio.
     * @param priceAmountMicros the price in micros, used with currencyCode when both are set.
     * @param currencyCode the currency code of priceAmountMicros.
     * @return
     */
    public boolean trackFolioPurchase(TrackEventType event, PurchaseType category, String productId, String id, String name, String formattedPrice, String priceAmountMicros, String currencyCode) {
        return trackFolioPurchaseExtra(event, category, productId, id, name, formattedPrice, priceAmountMicros, currencyCode, null, null, null,
                                      null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * trackFolioPurchaseExtra includes all of the values already present in trackFolioPurchase() plus
     * the screen, the stack and custom values.
     * @param event The type of the event.
     * @param category the purchase type
     * @param productId the product ID
     * @param id the folio ID
     * @param name the issue name if possible, some identifying name.
     * @param formattedPrice the formatted price the user paid for the folio.
     * @param priceAmountMicros the price in micros, used with currencyCode when both are set.
     * @param currencyCode the currency code of priceAmountMicros.
     * @param screen The screen ID related to the given folio.
     * @param stack The stack ID.
     * @param stackTitle The stack title.
     * @param custom1 custom value One
     * @param custom2 custom value Two
     * @param custom3 custom value Three
     * @param custom4 custom value Four
     * @param custom5 custom value Five
     * @param custom6 custom value Six
     * @param custom7 custom value Seven
     * @param custom8 custom value Eight
     * @param custom9 custom value Nine
     * @param custom10 custom value Ten
     * @return
     */
    public boolean trackFolioPurchaseExtra(TrackEventType event, PurchaseType category, String productId, String id, String name, String formattedPrice, String priceAmountMicros, String currencyCode,
                                           String screen, String stack, String stackTitle,
                                           String custom1, String custom2, String custom3, String custom4, String custom5,
                                           String custom6, String custom7, String custom8, String custom9, String custom10) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        // For folio event types, getBasicEvent fills folio fields from current state; the
        // arguments below overwrite them, even with null.
        TrackEvent trackEvent = getBasicEvent(event);
        trackEvent.purchaseType = category;
        trackEvent.productId = productId;
        trackEvent.screenId = screen;
        trackEvent.stackId = stack;
        trackEvent.stackTitle = stackTitle;
        trackEvent.folioFulfillmentId = id;
        trackEvent.folioName = name;

        // The micros path is used only when both micros and currency code are non-empty; otherwise
        // price and currency are parsed from the formatted price.
        if (!(Strings.isNullOrEmpty(priceAmountMicros)) && !(Strings.isNullOrEmpty(currencyCode))) {
            trackEvent.price = AnalyticsEventHelper.getPriceFromPriceAmountMicros(priceAmountMicros);
            trackEvent.currencyCode = currencyCode;
        } else {
            trackEvent.price = AnalyticsEventHelper.getPriceFromFormattedPrice(formattedPrice);
            trackEvent.currencyCode = AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(formattedPrice);
        }

        trackEvent.custom1 = custom1;
        trackEvent.custom2 = custom2;
        trackEvent.custom3 = custom3;
        trackEvent.custom4 = custom4;
        trackEvent.custom5 = custom5;
        trackEvent.custom6 = custom6;
        trackEvent.custom7 = custom7;
        trackEvent.custom8 = custom8;
        trackEvent.custom9 = custom9;
        trackEvent.custom10 = custom10;

        return sendTrackEvent(trackEvent);
    }

    /**
     * Report a custom event with product, price, screen, stack and custom values.
     * @return was the event sent?
     */
    public boolean trackCustom(TrackEventType event, String productId, String name, String formattedPrice,
                               String screen, String stack, String stackTitle,
                               String custom1, String custom2, String custom3, String custom4, String custom5,
                               String custom6, String custom7, String custom8, String custom9, String custom10) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent trackEvent = getBasicEvent(event);

        trackEvent.productId = productId;
        trackEvent.screenId = screen;
        trackEvent.stackId = stack;
        trackEvent.stackTitle = stackTitle;
        trackEvent.folioName = name;
        trackEvent.price = AnalyticsEventHelper.getPriceFromFormattedPrice(formattedPrice);
        trackEvent.currencyCode = AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(formattedPrice);
        trackEvent.custom1 = custom1;
        trackEvent.custom2 = custom2;
        trackEvent.custom3 = custom3;
        trackEvent.custom4 = custom4;
        trackEvent.custom5 = custom5;
        trackEvent.custom6 = custom6;
        trackEvent.custom7 = custom7;
        trackEvent.custom8 = custom8;
        trackEvent.custom9 = custom9;
        trackEvent.custom10 = custom10;

        return sendTrackEvent(trackEvent);
    }

    /**
     * trackFolioDownloadStarted returns whether the event was sent or not.
     * @param folioFulfillmentId
     * @param issueName
     * @param purchaseType
     * @param subscriberId
     * @param subscriberType
     * @return Returns a boolean indicating if the event was successfully sent or not.
     */
    public boolean trackFolioDownloadStarted(String folioFulfillmentId, String issueName, PurchaseType purchaseType,
                                             String subscriberId, String subscriberType) {
        // A null or empty fulfillment ID queues nothing.
        if (!checkAnalyticsEnabledAndInitIfNeeded() || (folioFulfillmentId == null) || folioFulfillmentId.isEmpty())
            return false;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_START);
        event.folioFulfillmentId = folioFulfillmentId;
        event.folioName = issueName;
        event.purchaseType = purchaseType;
        event.subscriberId = subscriberId;
        event.subscriberType = subscriberType;

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadFailed(Folio folio, AnalyticsFolioDownloadErrorType errorType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || (folio == null) || (errorType == null))
            return false;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_FAIL);
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.errorType = errorType;
        // The purchase type comes from the folio's download entitlement type, not from setFolio
        // state.
        event.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadRecoverableError(Folio folio, AnalyticsFolioDownloadErrorType errorType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || (folio == null) || (errorType == null))
            return false;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_RECOVERABLE_ERROR);
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.errorType = errorType;
        event.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadResume(String folioFulfillmentId) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || (folioFulfillmentId == null) || folioFulfillmentId.isEmpty())
            return false;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_RESUME);
        event.folioFulfillmentId = folioFulfillmentId;

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadCancelled(Folio folio) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || (folio == null))
            return false;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_CANCEL);
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadPause(Folio folio, AnalyticsFolioDownloadPathingState downloadState) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || (folio == null))
            return false;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_PAUSE);
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.downloadState = downloadState;
        event.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();

        return sendTrackEvent(event);
    }

    /**
     * trackFolioDownloadCompleted returns whether the event was sent or not.
     * @param folioFulfillmentId
     * @param issueName
     * @param purchaseType
     * @param subscriberId
     * @param subscriberType
     * @return Returns a boolean indicating if the event was successfully sent or not.
     */
    public boolean trackFolioDownloadCompleted(String folioFulfillmentId, String issueName, PurchaseType purchaseType,
                                               String subscriberId, String subscriberType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || (folioFulfillmentId == null) || folioFulfillmentId.isEmpty())
            return false;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE);
        event.folioFulfillmentId = folioFulfillmentId;
        event.folioName = issueName;
        event.purchaseType = purchaseType;
        event.subscriberId = subscriberId;
        event.subscriberType = subscriberType;

        return sendTrackEvent(event);
    }

    /**
     * trackFolioOverlayView only makes sure the tracker is initialized; no event is sent.
     * @return always false
     */
    public boolean trackFolioOverlayView(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        // Returns false even when analytics is enabled; the only effect is the first-time
        // initialization.
        return false;
    }

    /**
     * trackFolioOverlayStartedAtCurrentPosition reports the start of an overlay at the current
     * stack and screen; combine this with the stop so you know the length of the overlay.
     * @return
     */
    public boolean trackFolioOverlayStartedAtCurrentPosition(String overlayName, OverlayType overlayType) {
        // Uses the stack index from the last setArticleInformation and the screen index from the
        // last trackFolioContentView.
        return trackFolioOverlayStarted(overlayName, overlayType, _stackIndex, _screenIndex, EngagementType.USER_INITIATED, null ,null);
    }

    public boolean trackFolioOverlayStarted(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex, EngagementType engagementType, String linkFromOverlayName, OverlayType linkFromOverlayType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayName, overlayType);
        event.stackId = String.valueOf(stackIndex);
        event.screenId = String.valueOf(screenIndex);
        event.engagementType = engagementType;
        event.triggeringOverlayId = linkFromOverlayName;
        event.triggeringOverlayType = linkFromOverlayType;
        return sendTrackEvent(event);
    }

    /**
     * trackFolioOverlayStopped is paired with the OverlayStart to measure the length of time it
     * was visible.
     * @return
     */
    public boolean trackFolioOverlayStopped(String overlayName, OverlayType overlayType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        return sendTrackEvent(getBasicOverlayEvent(TrackEventType.FOLIO_OVERLAY_STOP, overlayName, overlayType));
    }

    public void trackFolioVideoOverlayStarted(String overlayName, int stackIndex, int screenIndex, int length, int offset)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return;
        }

        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_START, overlayName, OverlayType.VIDEO);
        event.stackId = String.valueOf(stackIndex);
        event.screenId = String.valueOf(screenIndex);
        // Milliseconds to whole seconds by integer division, e.g. 90500 becomes 90 and 999 becomes
        // 0.
        event.videoLength = length / 1000;
        event.videoOffset = offset / 1000;

        sendTrackEvent(event);
    }
    public void trackFolioVideoOverlayStopped(String overlayName, int stackIndex, int screenIndex, int offset) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return;
        }

        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_STOP, overlayName, OverlayType.VIDEO);
        event.stackId = String.valueOf(stackIndex);
        event.screenId = String.valueOf(screenIndex);
        event.videoOffset = offset/1000;

        sendTrackEvent(event);
    }

    public void trackFolioVideoOverlayPaused(String overlayName, int stackIndex, int screenIndex, int offset)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return;
        }

        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_PAUSE, overlayName, OverlayType.VIDEO);
        event.stackId = String.valueOf(stackIndex);
        event.screenId = String.valueOf(screenIndex);
        event.videoOffset = offset/1000;

        sendTrackEvent(event);
    }

    public void trackFolioVideoOverlayResumed(String overlayName, int stackIndex, int screenIndex, int offset)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return;
        }

        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_RESUME, overlayName, OverlayType.VIDEO);
        event.stackId = String.valueOf(stackIndex);
        event.screenId = String.valueOf(screenIndex);
        event.videoOffset = offset/1000;

        sendTrackEvent(event);
    }

    public boolean trackURLClicks(String url, UrlDestination destination, String overlayName, OverlayType overlayType)
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }
        // Only an APPLICATION overlay type gives APP_URL_CLICK; every other type, including null,
        // gives FOLIO_URL_CLICK.
        TrackEventType eventType = (overlayType == OverlayType.APPLICATION) ? TrackEventType.APP_URL_CLICK : TrackEventType.FOLIO_URL_CLICK;
        TrackEvent event = getBasicEvent(eventType);
        event.url = url;
        event.urlDestination = destination;
        event.overlayName = overlayName;
        event.overlayType = overlayType;
        return sendTrackEvent(event);
    }

    /**
     * Report the end of article event, with assumption that all necessary folio information has already been set previously.
     * @return false if the event was not sent.
     */
    public boolean trackFolioEndOfArticleReached()
    {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        return sendTrackEvent(getBasicEvent(TrackEventType.FOLIO_ARTICLE_END_REACHED));
    }

    /********** Callbacks structure **********/

    // Used to determine if the folio activity was stopped due to device configuration change
    public boolean isFolioActivityRecreatedDueToChangingConfiguration() {
        // True from a folio activity stop caused by a configuration change until that activity's
        // next resume.
        return _folioActivityChangingConfiguration;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        trackActivityDestroyed(activity.getLocalClassName(), activity.isChangingConfigurations());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        trackActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivityResumed(activity);
        // getLocalClassName is relative to the package, so moving or renaming the folio activity
        // stops this match.
        if (activity.getLocalClassName().equals("folioview.FolioActivity"))
            _folioActivityChangingConfiguration = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The stop is tracked before the flag is updated.
        trackActivityStopped(activity.getLocalClassName(), activity.isChangingConfigurations());
        if (activity.getLocalClassName().equals("folioview.FolioActivity"))
            _folioActivityChangingConfiguration = activity.isChangingConfigurations();
    }
}
